/*
 * Stand-in for com.klg.jclass.chart.ChartDataView of KL Group JClass Chart (commercial, not on Maven Central).
 * Part of a small Swing chart: JCChart draws the series of its data view on the view's axes.
 */
package com.klg.jclass.chart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/** The data of a chart (a ChartDataModel), the styles of its series and the axes it is drawn on. */
public class ChartDataView {

    /** Line colours of new series, in turn. */
    private static final Color[] COLORS = { Color.BLUE, Color.RED, new Color(0, 128, 0), Color.MAGENTA, Color.ORANGE,
        Color.CYAN.darker(), Color.DARK_GRAY };

    private final JCChart m_chart;

    private final JCAxis m_xAxis;

    private final JCAxis m_yAxis;

    private final List<ChartDataViewSeries> m_series = new ArrayList<>();

    private ChartDataModel m_dataSource;

    private boolean m_fastUpdate;

    /** Redraws the chart when its data source reports a change. */
    private final ChartDataListener m_dataListener;

    ChartDataView(JCChart chart) {
        m_chart = chart;
        m_dataListener = event -> chart.changed();
        m_xAxis = new JCAxis(chart);
        m_yAxis = new JCAxis(chart);
    }

    /** @param dataSource the data to draw, or <code>null</code> for none */
    public void setDataSource(ChartDataModel dataSource) {
        if (m_dataSource instanceof ChartDataManageable) {
            ((ChartDataManageable) m_dataSource).getChartDataManager().removeChartDataListener(m_dataListener);
        }
        m_dataSource = dataSource;
        if (dataSource instanceof ChartDataManageable) {
            ((ChartDataManageable) dataSource).getChartDataManager().addChartDataListener(m_dataListener);
        }
        m_chart.changed();
    }

    ChartDataModel getDataSource() {
        return m_dataSource;
    }

    public JCAxis getXAxis() {
        return m_xAxis;
    }

    JCAxis getYAxis(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("Only y axis 0 exists: " + index);
        }
        return m_yAxis;
    }

    /** Appending updates are redrawn whole here, so the flag changes nothing on screen. */
    public void setFastUpdate(boolean fastUpdate) {
        m_fastUpdate = fastUpdate;
    }

    /** Inserts a series style at <code>index</code>, coloured by its position. */
    public void addSeries(int index) {
        m_series.add(index, new ChartDataViewSeries(COLORS[index % COLORS.length]));
        m_chart.changed();
    }

    public int getNumSeries() {
        return m_series.size();
    }

    public ChartDataViewSeries getSeries(int index) {
        return m_series.get(index);
    }
}
