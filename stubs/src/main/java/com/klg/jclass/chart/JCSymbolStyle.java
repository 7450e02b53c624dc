/*
 * Stand-in for com.klg.jclass.chart.JCSymbolStyle of KL Group JClass Chart (commercial, not on Maven Central).
 * Part of a small Swing chart: JCChart draws the series of its data view on the view's axes.
 */
package com.klg.jclass.chart;

/** The symbol drawn at each point of a series: shape 0 draws none, any other a small square. */
public class JCSymbolStyle {

    private int m_shape = 1;

    public void setShape(int shape) {
        m_shape = shape;
    }

    /**
     * Every non-zero shape draws a square, unlike JClass Chart.
     */
    int getShape() {
        return m_shape;
    }
}
