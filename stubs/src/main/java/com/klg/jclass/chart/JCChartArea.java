/*
 * Stand-in for com.klg.jclass.chart.JCChartArea of KL Group JClass Chart (commercial, not on Maven Central).
 * Part of a small Swing chart: JCChart draws the series of its data view on the view's axes.
 */
package com.klg.jclass.chart;

/** The plot area of a chart and its y axes. */
public class JCChartArea {

    private final JCChart m_chart;

    JCChartArea(JCChart chart) {
        m_chart = chart;
    }

    public JCAxis getYAxis(int index) {
        return m_chart.getDataView(0).getYAxis(index);
    }
}
