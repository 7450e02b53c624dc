/*
 * Stand-in for com.klg.jclass.chart.ChartDataModel of KL Group JClass Chart (commercial, not on Maven Central).
 * Part of a small Swing chart: JCChart draws the series of its data view on the view's axes.
 */
package com.klg.jclass.chart;

/** The data a chart view draws: x and y values per series. */
public interface ChartDataModel {

    int getNumSeries();

    double[] getXSeries(int index);

    double[] getYSeries(int index);
}
