/*
 * Stand-in for com.klg.jclass.chart.ChartDataSupport of KL Group JClass Chart (commercial, not on Maven Central).
 * Part of a small Swing chart: a data source tells the data view showing it to redraw.
 */
package com.klg.jclass.chart;

import java.util.concurrent.CopyOnWriteArrayList;

/** A ChartDataManager that data sources extend: it keeps the listeners and sends them events. */
public class ChartDataSupport implements ChartDataManager {

    private final CopyOnWriteArrayList<ChartDataListener> m_listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addChartDataListener(ChartDataListener listener) {
        m_listeners.addIfAbsent(listener);
    }

    @Override
    public void removeChartDataListener(ChartDataListener listener) {
        m_listeners.remove(listener);
    }

    /** Sends an event of this source to every listener, on the caller's thread. */
    public void fireChartDataEvent(int type, int seriesIndex, int pointIndex) {
        ChartDataEvent l_event = new ChartDataEvent(this, type, seriesIndex, pointIndex);
        for (ChartDataListener l_listener : m_listeners) {
            l_listener.chartDataChange(l_event);
        }
    }
}
