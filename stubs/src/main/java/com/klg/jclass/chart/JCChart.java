/*
 * Stand-in for com.klg.jclass.chart.JCChart of KL Group JClass Chart (commercial, not on Maven Central).
 * Part of a small Swing chart: JCChart draws the series of its data view on the view's axes.
 */
package com.klg.jclass.chart;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * A Swing chart of one data view: each series is drawn as a line (with point symbols unless their
 * shape is 0) on the view's x and y axes, with ticks, labels, grid and axis titles. Changes repaint
 * at once, or at the end of a batch (setBatched(true) ... setBatched(false)).
 */
public class JCChart extends JComponent {

    private static final long serialVersionUID = 1L;

    private static final int TICKS = 6;

    private static final int PAD = 8;

    private final int m_chartType;

    private final ChartDataView m_dataView;

    private final JCChartArea m_chartArea;

    private boolean m_batched;

    /** @param chartType the chart type; every type is drawn as a plot of lines */
    public JCChart(int chartType) {
        // The chart type is only kept for toString here and every type is drawn as lines, unlike
        // JClass Chart, which draws bars, pies, areas and other types according to it.
        m_chartType = chartType;
        m_dataView = new ChartDataView(this);
        m_chartArea = new JCChartArea(this);
        setBackground(Color.WHITE);
        setOpaque(true);
    }

    public ChartDataView getDataView(int index) {
        // This stub has a single data view, while a JClass Chart chart can hold several.
        if (index != 0) {
            throw new IndexOutOfBoundsException("Only data view 0 exists: " + index);
        }
        return m_dataView;
    }

    public JCChartArea getChartArea() {
        return m_chartArea;
    }

    /** While batched, changes wait; ending the batch repaints once. */
    public void setBatched(boolean batched) {
        m_batched = batched;
        changed();
    }

    void changed() {
        if (!m_batched) {
            repaint();
        }
    }

    /** @return an image of the chart at its present size, or <code>null</code> while it has no size */
    public Image snapshot() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        BufferedImage l_image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D l_g = l_image.createGraphics();
        try {
            paint(l_g);
        } finally {
            l_g.dispose();
        }
        return l_image;
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D l_g = (Graphics2D) graphics.create();
        try {
            l_g.setColor(getBackground());
            l_g.fillRect(0, 0, getWidth(), getHeight());
            l_g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            draw(l_g);
        } finally {
            l_g.dispose();
        }
    }

    private void draw(Graphics2D g) {
        ChartDataModel l_data = m_dataView.getDataSource();
        JCAxis l_xAxis = m_dataView.getXAxis();
        JCAxis l_yAxis = m_dataView.getYAxis(0);
        double[] l_x = range(l_xAxis, l_data, true);
        double[] l_y = range(l_yAxis, l_data, false);
        FontMetrics l_fm = g.getFontMetrics();
        int l_textH = l_fm.getHeight();

        // plot area, leaving room for labels and titles
        int l_yLabelW = Math.max(l_fm.stringWidth(l_yAxis.label(l_y[1], step(l_y))),
            l_fm.stringWidth(l_yAxis.label(l_y[0], step(l_y)))) + PAD;
        int l_yTitleW = l_yAxis.getTitle() != null ? l_textH + PAD : 0;
        int l_xTitleH = l_xAxis.getTitle() != null ? l_textH : 0;
        boolean l_yRight = l_yAxis.isAtMax();
        boolean l_xTop = l_xAxis.isAtMax();
        int l_left = PAD + (l_yRight ? 0 : l_yLabelW + l_yTitleW);
        int l_right = getWidth() - PAD - (l_yRight ? l_yLabelW + l_yTitleW : l_fm.stringWidth("00000") / 2);
        int l_top = PAD + (l_xTop ? l_textH + l_xTitleH : l_textH / 2);
        int l_bottom = getHeight() - PAD - (l_xTop ? 0 : l_textH + l_xTitleH);
        if (l_right <= l_left || l_bottom <= l_top) {
            return;
        }

        // grid, ticks and labels
        double l_xStep = step(l_x);
        for (double v = Math.ceil(l_x[0] / l_xStep) * l_xStep; v <= l_x[1] + l_xStep * 1e-9; v += l_xStep) {
            int l_px = l_left + (int) Math.round((v - l_x[0]) / (l_x[1] - l_x[0]) * (l_right - l_left));
            if (l_xAxis.isGridVisible() && l_xAxis.getGridStyle().isVisible()) {
                gridLine(g, l_xAxis.getGridStyle().getStroke(), l_px, l_top, l_px, l_bottom);
            }
            String l_label = l_xAxis.label(v, l_xStep);
            g.setColor(Color.BLACK);
            g.drawString(l_label, l_px - l_fm.stringWidth(l_label) / 2,
                l_xTop ? l_top - l_fm.getDescent() - 2 : l_bottom + l_fm.getAscent() + 2);
        }
        double l_yStep = step(l_y);
        for (double v = Math.ceil(l_y[0] / l_yStep) * l_yStep; v <= l_y[1] + l_yStep * 1e-9; v += l_yStep) {
            int l_py = l_bottom - (int) Math.round((v - l_y[0]) / (l_y[1] - l_y[0]) * (l_bottom - l_top));
            if (l_yAxis.isGridVisible() && l_yAxis.getGridStyle().isVisible()) {
                gridLine(g, l_yAxis.getGridStyle().getStroke(), l_left, l_py, l_right, l_py);
            }
            String l_label = l_yAxis.label(v, l_yStep);
            g.setColor(Color.BLACK);
            g.drawString(l_label, l_yRight ? l_right + 4 : l_left - 4 - l_fm.stringWidth(l_label),
                l_py + l_fm.getAscent() / 2);
        }

        // axes and titles
        g.setColor(Color.BLACK);
        g.drawRect(l_left, l_top, l_right - l_left, l_bottom - l_top);
        if (l_xAxis.getTitle() != null) {
            String l_text = l_xAxis.getTitle().getText();
            g.drawString(l_text, (l_left + l_right - l_fm.stringWidth(l_text)) / 2,
                l_xTop ? PAD + l_fm.getAscent() : getHeight() - PAD - l_fm.getDescent());
        }
        if (l_yAxis.getTitle() != null && l_yAxis.getTitle().getText() != null) {
            String l_text = l_yAxis.getTitle().getText();
            AffineTransform l_saved = g.getTransform();
            int l_tx = l_yRight ? getWidth() - PAD - l_fm.getDescent() : PAD + l_fm.getAscent();
            g.rotate(-Math.PI / 2, l_tx, (l_top + l_bottom) / 2.0);
            g.drawString(l_text, l_tx - l_fm.stringWidth(l_text) / 2, (l_top + l_bottom) / 2);
            g.setTransform(l_saved);
        }

        // series
        if (l_data == null) {
            return;
        }
        g.clipRect(l_left, l_top, l_right - l_left + 1, l_bottom - l_top + 1);
        for (int s = 0; s < l_data.getNumSeries(); s++) {
            double[] l_xs = l_data.getXSeries(s);
            double[] l_ys = l_data.getYSeries(s);
            if (l_xs == null || l_ys == null) {
                continue;
            }
            ChartDataViewSeries l_series = s < m_dataView.getNumSeries() ? m_dataView.getSeries(s) : null;
            Color l_color = l_series != null && l_series.getStyle().getLineColor() != null
                ? l_series.getStyle().getLineColor() : Color.BLUE;
            boolean l_symbols = l_series == null || l_series.getStyle().getSymbolStyle().getShape() != 0;
            Path2D.Double l_path = new Path2D.Double();
            int l_n = Math.min(l_xs.length, l_ys.length);
            for (int i = 0; i < l_n; i++) {
                double l_px = l_left + (l_xs[i] - l_x[0]) / (l_x[1] - l_x[0]) * (l_right - l_left);
                double l_py = l_bottom - (l_ys[i] - l_y[0]) / (l_y[1] - l_y[0]) * (l_bottom - l_top);
                if (i == 0) {
                    l_path.moveTo(l_px, l_py);
                } else {
                    l_path.lineTo(l_px, l_py);
                }
                if (l_symbols) {
                    g.setColor(l_color);
                    g.fillRect((int) l_px - 2, (int) l_py - 2, 5, 5);
                }
            }
            g.setColor(l_color);
            g.draw(l_path);
        }
    }

    private static void gridLine(Graphics2D g, Stroke stroke, int x1, int y1, int x2, int y2) {
        Stroke l_saved = g.getStroke();
        g.setColor(Color.LIGHT_GRAY);
        g.setStroke(stroke);
        g.drawLine(x1, y1, x2, y2);
        g.setStroke(l_saved);
    }

    /** @return {min, max} of the axis: as set, else from the data, widened if empty */
    private static double[] range(JCAxis axis, ChartDataModel data, boolean x) {
        double l_min = Double.POSITIVE_INFINITY;
        double l_max = Double.NEGATIVE_INFINITY;
        if (data != null) {
            for (int s = 0; s < data.getNumSeries(); s++) {
                double[] l_values = x ? data.getXSeries(s) : data.getYSeries(s);
                if (l_values != null) {
                    for (double l_v : l_values) {
                        if (!Double.isNaN(l_v)) {
                            l_min = Math.min(l_min, l_v);
                            l_max = Math.max(l_max, l_v);
                        }
                    }
                }
            }
        }
        if (axis.getMin() != null) {
            l_min = axis.getMin();
        }
        if (axis.getMax() != null) {
            l_max = axis.getMax();
        }
        if (Double.isInfinite(l_min) || Double.isInfinite(l_max)) {
            l_min = Double.isInfinite(l_min) ? (Double.isInfinite(l_max) ? 0 : l_max - 1) : l_min;
            l_max = Double.isInfinite(l_max) ? l_min + 1 : l_max;
        }
        if (l_max <= l_min) {
            l_max = l_min + Math.max(1, Math.abs(l_min) * 0.1);
        }
        return new double[] { l_min, l_max };
    }

    /** @return a tick step of 1, 2 or 5 times a power of ten giving about TICKS ticks */
    private static double step(double[] range) {
        double l_raw = (range[1] - range[0]) / TICKS;
        double l_power = Math.pow(10, Math.floor(Math.log10(l_raw)));
        double l_f = l_raw / l_power;
        return (l_f < 1.5 ? 1 : l_f < 3.5 ? 2 : l_f < 7.5 ? 5 : 10) * l_power;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[type " + m_chartType + ", " + m_dataView.getNumSeries() + " series]";
    }
}
