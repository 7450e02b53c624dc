/*
 * Stand-in for com.klg.jclass.chart.ChartDataManager of KL Group JClass Chart (commercial, not on Maven Central).
 * Part of a small Swing chart: a data source tells the data view showing it to redraw.
 */
package com.klg.jclass.chart;

/** Keeps the listeners of a data source. */
public interface ChartDataManager {

    void addChartDataListener(ChartDataListener listener);

    void removeChartDataListener(ChartDataListener listener);
}
