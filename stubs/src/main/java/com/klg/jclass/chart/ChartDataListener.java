/*
 * Stand-in for com.klg.jclass.chart.ChartDataListener of KL Group JClass Chart (commercial, not on Maven Central).
 * Part of a small Swing chart: a data source tells the data view showing it to redraw.
 */
package com.klg.jclass.chart;

import java.util.EventListener;

/** Told when the data of a source changed. */
public interface ChartDataListener extends EventListener {

    void chartDataChange(ChartDataEvent event);
}
