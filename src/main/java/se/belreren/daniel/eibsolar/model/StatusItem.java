/*
 * One of the user's facilities as the list holds it: index, state, type, id, name, latest date,
 * value and three flags, each with a setter. Type and id have setters only. The adapter reads
 * name, value, date and state for a row; MainActivity reads the index and flags to open that
 * facility's dashboard.
 */
package se.belreren.daniel.eibsolar.model;

import org.joda.time.DateTime;

/**
 * One facility of the user, as the facility list shows it. State 2 is offline.
 */
public class StatusItem {
    /**
     * The facility's number; MainActivity passes it to DashboardFragment as text.
     */
    private int mIndex;
    private int mState;
    private int mType;
    private DateTime mLatestDate;
    private String mName;
    private String mId;
    /**
     * Power in W; the list divides it by 1000 to show kW.
     */
    private double mValue;
    /**
     * Kept as ints: for the whole list MainActivity counts any nonzero value as set, while for one
     * facility it passes the value on unchanged.
     */
    private int mHasElcert;
    private int mHasSold;
    private int mHasBought;

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public void setType(int type) {
        mType = type;
    }

    public DateTime getLatestDate() {
        return mLatestDate;
    }

    public void setLatestDate(DateTime latestDate) {
        mLatestDate = latestDate;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setId(String id) {
        mId = id;
    }

    public double getValue() {
        return mValue;
    }

    public void setValue(double value) {
        mValue = value;
    }

    public int getHasElcert() {
        return mHasElcert;
    }

    public void setHasElcert(int hasElcert) {
        mHasElcert = hasElcert;
    }

    public int getHasSold() {
        return mHasSold;
    }

    public void setHasSold(int hasSold) {
        mHasSold = hasSold;
    }

    public int getHasBought() {
        return mHasBought;
    }

    public void setHasBought(int hasBought) {
        mHasBought = hasBought;
    }
}
