/*
 * Stand-in for com.klg.jclass.chart.JCLineStyle of KL Group JClass Chart (commercial, not on Maven Central).
 * Part of a small Swing chart: JCChart draws the series of its data view on the view's axes.
 */
package com.klg.jclass.chart;

import java.awt.BasicStroke;
import java.awt.Stroke;

/** Line pattern of grid lines: 0 none, 1 solid, 2 long dash, 3 short dash, 4 long-short dash, 5 dash-dot. */
public class JCLineStyle {

    private static final float[][] DASHES = { null, null, { 8f, 4f }, { 3f, 3f }, { 8f, 3f, 3f, 3f }, { 6f, 3f, 1f, 3f } };

    private int m_linePattern = 1;

    public void setLinePattern(int linePattern) {
        m_linePattern = linePattern;
    }

    boolean isVisible() {
        return m_linePattern != 0;
    }

    Stroke getStroke() {
        float[] l_dash = (m_linePattern > 0 && m_linePattern < DASHES.length) ? DASHES[m_linePattern] : null;
        return l_dash == null ? new BasicStroke(1f)
            : new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, l_dash, 0f);
    }
}
