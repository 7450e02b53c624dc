/*
 * Stand-in for com.klg.jclass.chart.ChartDataEvent of KL Group JClass Chart (commercial, not on Maven Central).
 * Part of a small Swing chart: a data source tells the data view showing it to redraw.
 */
package com.klg.jclass.chart;

import java.util.EventObject;

/** A change of a data source: its type and the series and point it concerns. */
public class ChartDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /** All series are to be read again. */
    public static final int RELOAD = 1;

    private final int m_type;

    private final int m_seriesIndex;

    private final int m_pointIndex;

    public ChartDataEvent(Object source, int type, int seriesIndex, int pointIndex) {
        super(source);
        m_type = type;
        m_seriesIndex = seriesIndex;
        m_pointIndex = pointIndex;
    }

    public int getType() {
        return m_type;
    }

    public int getSeriesIndex() {
        return m_seriesIndex;
    }

    public int getPointIndex() {
        return m_pointIndex;
    }
}
