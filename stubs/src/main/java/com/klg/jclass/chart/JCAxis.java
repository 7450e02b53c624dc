/*
 * Stand-in for com.klg.jclass.chart.JCAxis of KL Group JClass Chart (commercial, not on Maven Central).
 * Part of a small Swing chart: JCChart draws the series of its data view on the view's axes.
 */
package com.klg.jclass.chart;

/**
 * An axis: its range (set, or taken from the data), tick labels, grid and title. Placement 3 puts a
 * y axis on the right (and origin placement 3 an x axis at the top); any other value the opposite side.
 */
public class JCAxis {

    /** Placement value for the far end of the other axis. */
    static final int MAX = 3;

    private final JCChart m_chart;

    private final JCLineStyle m_gridStyle = new JCLineStyle();

    private Double m_min;

    private Double m_max;

    private boolean m_gridVisible;

    private JCLabelGenerator m_labelGenerator;

    /** Decimals of the labels; -1 takes them from the tick step. */
    private int m_precision = -1;

    private int m_placement;

    private int m_originPlacement;

    private JCAxisTitle m_title;

    JCAxis(JCChart chart) {
        m_chart = chart;
    }

    public JCLineStyle getGridStyle() {
        return m_gridStyle;
    }

    public void setGridVisible(boolean gridVisible) {
        m_gridVisible = gridVisible;
        m_chart.changed();
    }

    public void setLabelGenerator(JCLabelGenerator labelGenerator) {
        m_labelGenerator = labelGenerator;
        m_chart.changed();
    }

    public void setMin(double min) {
        m_min = min;
        m_chart.changed();
    }

    public void setMax(double max) {
        m_max = max;
        m_chart.changed();
    }

    public void setOriginPlacement(int originPlacement) {
        m_originPlacement = originPlacement;
        m_chart.changed();
    }

    public void setPlacement(int placement) {
        m_placement = placement;
        m_chart.changed();
    }

    public void setPrecision(int precision) {
        m_precision = precision;
        m_chart.changed();
    }

    public void setTitle(JCAxisTitle title) {
        m_title = title;
        m_chart.changed();
    }

    Double getMin() {
        return m_min;
    }

    Double getMax() {
        return m_max;
    }

    boolean isGridVisible() {
        return m_gridVisible;
    }

    boolean isAtMax() {
        return m_placement == MAX || m_originPlacement == MAX;
    }

    JCAxisTitle getTitle() {
        return m_title;
    }

    /** @return the label of a tick at <code>value</code>, the ticks being <code>step</code> apart */
    String label(double value, double step) {
        int l_precision = m_precision >= 0 ? m_precision : Math.max(0, (int) -Math.floor(Math.log10(step)));
        if (m_labelGenerator != null) {
            Object l_label = m_labelGenerator.makeLabel(value, l_precision);
            return l_label == null ? "" : l_label.toString();
        }
        return String.format("%." + l_precision + "f", value);
    }
}
