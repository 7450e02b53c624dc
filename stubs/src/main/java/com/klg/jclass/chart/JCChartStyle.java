/*
 * Stand-in for com.klg.jclass.chart.JCChartStyle of KL Group JClass Chart (commercial, not on Maven Central).
 * Part of a small Swing chart: JCChart draws the series of its data view on the view's axes.
 */
package com.klg.jclass.chart;

import java.awt.Color;

/** How a series is drawn: line colour and point symbol. */
public class JCChartStyle {

    private final JCSymbolStyle m_symbolStyle = new JCSymbolStyle();

    private Color m_lineColor;

    JCChartStyle(Color lineColor) {
        m_lineColor = lineColor;
    }

    public JCSymbolStyle getSymbolStyle() {
        return m_symbolStyle;
    }

    public void setLineColor(Color lineColor) {
        m_lineColor = lineColor;
    }

    Color getLineColor() {
        return m_lineColor;
    }
}
