/*
 * An area chart that keeps a sliding window of the last 100 points per series. Callers add series,
 * add points at the current tick and advance the tick with increaseTick. When a series exceeds the
 * window, its oldest point is dropped and the x axis is moved to follow the newest tick. Symbols,
 * animation and x tick labels are turned off.
 */
package de.galrivio.davinci.ui;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.chart.AreaChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.BorderPane;
import javafx.util.StringConverter;

public class MonitoringChart extends BorderPane
{
	/**
	 * Number of points each series keeps; the x axis initially spans 0 to tickWidth - 1.
	 */
	private static final int tickWidth = 100;
	private NumberAxis xAxis = new NumberAxis(0, tickWidth - 1, 0);
	private NumberAxis yAxis;
	private AreaChart<Number, Number> chart;
	private ObservableList<XYChart.Series<Number, Number>> data = FXCollections.observableArrayList();
	private int tick = 0;

	public MonitoringChart()
	{
		// Default y axis runs from 0 to 100 in steps of 10.
		this("Usage in %", 100);
	}

	public MonitoringChart(String label)
	{
		// With the no-argument NumberAxis the y range is chosen from the data.
		this.yAxis = new NumberAxis();
		yAxis.setLabel(label);
		init();
	}
	
	public MonitoringChart(String label, int maxValue)
	{
		// The tick unit uses integer division, so a maxValue of 5 gives a unit of 0.
		this.yAxis = new NumberAxis(label, 0,maxValue, maxValue/10);
		init();
	}

	private void init()
	{
		this.chart = new AreaChart<>(xAxis, yAxis);
		chart.setAnimated(false);
		yAxis.setAnimated(false);
		xAxis.setAnimated(false);
		xAxis.setTickLabelsVisible(false);
		xAxis.setForceZeroInRange(false);
		chart.setCreateSymbols(false);

		chart.setData(data);
		this.setCenter(chart);
	}

	public void setTitle(String title)
	{
		chart.setTitle(title);
	}
	
	public void setLegendVisible(boolean b)
	{
		chart.setLegendVisible(b);
	
	}

	public void setFormatter(StringConverter<Number> converter)
	{
		yAxis.setTickLabelFormatter(converter);
	}

	public int addSeries(String name)
	{
		XYChart.Series<Number, Number> mySeries = new XYChart.Series<>();
		mySeries.setName(name);
		data.add(mySeries);
		// The returned index is what addData expects as its series argument.
		return data.size() - 1;

	}

	public void addData(int series, long data)
	{
		XYChart.Series<Number, Number> mySeries = getSeries(series);
		// Points added before the next increaseTick share the same x value.
		mySeries.getData().add(new XYChart.Data<Number, Number>(tick,  data));
		// Once a series holds 101 points, the oldest is removed and the axis is set to the last
		// 100 ticks, e.g. tick 150 shows 51 to 150.
		if (mySeries.getData().size() > tickWidth)
		{

			mySeries.getData().remove(0);
			xAxis.setLowerBound(tick - tickWidth + 1);
			xAxis.setUpperBound(tick);
		}

	}

	public void increaseTick()
	{
		tick++;
	}

	private XYChart.Series<Number, Number> getSeries(int series)
	{
		// An index not returned by addSeries makes List.get throw.
		return this.data.get(series);
	}

}
