/*
 * Holds one power figure with its labels: the latest and best readings with their times, an info
 * text and tint, a facility count and a name, each set and read on its own. The best date has a
 * setter but no getter, so nothing here can read it back.
 */
package se.belreren.daniel.eibsolar.model;

import org.joda.time.DateTime;

/**
 * Power now of a facility, of all the user's facilities or of the community, in W.
 */
public class SolarItem {
    /**
     * Together with mLatestReading this gives the share PieCanvas draws: 1500 of 6000 is 0.25.
     */
    private int mBestReading;
    private int mLatestReading;
    private DateTime mBestDate;
    private DateTime mLatestDate;
    /**
     * Text and tint are kept as plain Strings; nothing here checks their form.
     */
    private String mInfoText;
    private String mInfoTint;
    /**
     * Like the other ints it is 0 until set; the object fields start as null.
     */
    private int mTotalFacilities;
    private String mName;

    public int getBestReading() {
        return mBestReading;
    }

    public void setBestReading(int bestReading) {
        mBestReading = bestReading;
    }

    public int getLatestReading() {
        return mLatestReading;
    }

    public void setLatestReading(int latestReading) {
        mLatestReading = latestReading;
    }

    public void setBestDate(DateTime bestDate) {
        mBestDate = bestDate;
    }

    public DateTime getLatestDate() {
        return mLatestDate;
    }

    public void setLatestDate(DateTime latestDate) {
        mLatestDate = latestDate;
    }

    public String getInfoText() {
        return mInfoText;
    }

    public void setInfoText(String infoText) {
        mInfoText = infoText;
    }

    public String getInfoTint() {
        return mInfoTint;
    }

    public void setInfoTint(String infoTint) {
        mInfoTint = infoTint;
    }

    public int getTotalFacilities() {
        return mTotalFacilities;
    }

    public void setTotalFacilities(int totalFacilities) {
        mTotalFacilities = totalFacilities;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
