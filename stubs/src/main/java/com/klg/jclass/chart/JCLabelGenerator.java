/*
 * Stand-in for com.klg.jclass.chart.JCLabelGenerator of KL Group JClass Chart (commercial, not on Maven Central).
 * Part of a small Swing chart: JCChart draws the series of its data view on the view's axes.
 */
package com.klg.jclass.chart;

/** Makes the tick labels of an axis. */
public interface JCLabelGenerator {

    /**
     * @param value the axis value at the tick
     * @param precision the number of decimals asked for
     * @return the label; its toString() is drawn
     */
    Object makeLabel(double value, int precision);
}
