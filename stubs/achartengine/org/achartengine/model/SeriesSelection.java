/*
 * Stand-in for the AChartEngine charting library, which no registry here serves: written from
 * this app's calls, with only the members it uses. See README.md, "stubs/".
 */
package org.achartengine.model;

/**
 * The point of a series nearest a touch.
 */
public class SeriesSelection {
    private final double mValue;

    public SeriesSelection(double value) {
        mValue = value;
    }

    public double getValue() {
        return mValue;
    }
}
