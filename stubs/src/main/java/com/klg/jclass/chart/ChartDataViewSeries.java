/*
 * Stand-in for com.klg.jclass.chart.ChartDataViewSeries of KL Group JClass Chart (commercial, not on Maven Central).
 * Part of a small Swing chart: JCChart draws the series of its data view on the view's axes.
 */
package com.klg.jclass.chart;

import java.awt.Color;

/** One series of a data view, with its style. */
public class ChartDataViewSeries {

    private final JCChartStyle m_style;

    ChartDataViewSeries(Color lineColor) {
        m_style = new JCChartStyle(lineColor);
    }

    public JCChartStyle getStyle() {
        return m_style;
    }
}
