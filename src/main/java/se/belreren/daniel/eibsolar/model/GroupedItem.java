package se.belreren.daniel.eibsolar.model;

import org.joda.time.DateTime;

/**
 * Energy of one period (an hour, day, month or year) or one reading, in Wh.
 */
public class GroupedItem {
    private DateTime mDate;
    private double mSumReadings;
    private double mSumReadingsBoughtSold;

    public DateTime getDate() {
        return mDate;
    }

    public void setDate(DateTime date) {
        mDate = date;
    }

    public double getSumReadings() {
        return mSumReadings;
    }

    public void setSumReadings(double sumReadings) {
        mSumReadings = sumReadings;
    }

    public double getSumReadingsBoughtSold() {
        return mSumReadingsBoughtSold;
    }

    public void setSumReadingsBoughtSold(double sumReadingsBoughtSold) {
        mSumReadingsBoughtSold = sumReadingsBoughtSold;
    }
}
