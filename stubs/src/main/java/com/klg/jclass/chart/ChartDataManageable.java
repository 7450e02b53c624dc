/*
 * Stand-in for com.klg.jclass.chart.ChartDataManageable of KL Group JClass Chart (commercial, not on Maven Central).
 * Part of a small Swing chart: a data source tells the data view showing it to redraw.
 */
package com.klg.jclass.chart;

/** A data source whose changes a chart can listen to. */
public interface ChartDataManageable {

    ChartDataManager getChartDataManager();
}
