/*
 * Stand-in for the AChartEngine charting library, which no registry here serves: written from
 * this app's calls, with only the members it uses. See README.md, "stubs/".
 */
package org.achartengine.model;

import java.util.Date;

/**
 * A series whose x values are times in ms.
 */
public class TimeSeries extends XYSeries {

    public TimeSeries(String title) {
        super(title);
    }

    public void add(Date x, double y) {
        add(x.getTime(), y);
    }
}
