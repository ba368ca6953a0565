/*
 * Stand-in for the AChartEngine charting library, which no registry here serves: written from
 * this app's calls, with only the members it uses. See README.md, "stubs/".
 */
package org.achartengine.chart;

public class BarChart {

    public enum Type {
        STACKED
    }
}
