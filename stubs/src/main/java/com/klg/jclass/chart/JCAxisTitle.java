/*
 * Stand-in for com.klg.jclass.chart.JCAxisTitle of KL Group JClass Chart (commercial, not on Maven Central).
 * Part of a small Swing chart: JCChart draws the series of its data view on the view's axes.
 */
package com.klg.jclass.chart;

/** The title drawn beside an axis. */
public class JCAxisTitle {

    private final String m_text;

    public JCAxisTitle(String text) {
        m_text = text;
    }

    public String getText() {
        return m_text;
    }
}
