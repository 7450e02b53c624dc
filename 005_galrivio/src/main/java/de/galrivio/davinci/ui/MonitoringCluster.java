/*
 * Lays out MonitoringCharts in a grid, one chart per addSeries call, and shows a prompt label
 * while there are none. The grid grows to a near-square shape when charts no longer fit. Series
 * ids put the chart index in the low 8 bits and a series within that chart above them. addData and
 * setFormatter decode ids this way, and increaseTick advances every chart together so their x
 * positions stay aligned.
 */
package de.galrivio.davinci.ui;

import java.util.List;
import java.util.Vector;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.util.StringConverter;

public class MonitoringCluster extends GridPane
{
	/**
	 * When set, setupCharts recomputes rows and columns instead of refusing to lay out extra
	 * charts.
	 */
	private boolean _autoGrowing = true;
	private int _cols;
	private int _rows;
	private int _monitors = 0;
	private List<MonitoringChart> _monitoringCharts = new Vector<>();
	private Label _promptText = new Label("No data available.");

	public MonitoringCluster()
	{
		this(1);
	}

	public MonitoringCluster(int numberOfSeries)
	{
		init(numberOfSeries);
	}

	public MonitoringCluster(int cols, int rows)
	{
		init(cols, rows);
	}

	public MonitoringCluster(String promptText)
	{
		this(1, promptText);
	}

	public MonitoringCluster(int numberOfSeries, String promptText)
	{
		this._promptText.setText(promptText);
		init(numberOfSeries);
	}

	public MonitoringCluster(int cols, int rows, String promptText)
	{

		this._promptText.setText(promptText);
		init(cols, rows);
	}

	private void init(int numberOfSeries)
	{
		// Rows are the square root rounded down and columns round up, e.g. 5 series gives 2 rows
		// and 3 columns; numberOfSeries must be at least 1 or the division fails.
		var rows = (int) Math.sqrt(numberOfSeries);
		var cols = numberOfSeries / rows;
		if (cols * rows < numberOfSeries)
			cols++;
		init(cols, rows);
	}

	private void init(int cols, int rows)
	{
		this._cols = cols;
		this._rows = rows;
		// The prompt label fills the empty grid until setupCharts replaces it with charts.
		add(_promptText, 0, 0);

	}

	public int addSeries(String name)
	{
		var chart=new MonitoringChart();
		return addSeries(name, chart);
	}
	public int addSeries(String name, String label)
	{
		var chart=new MonitoringChart(label);
		return addSeries(name,chart);
	}
	public int addSeries(String name,MonitoringChart chart)
	{
		
		// Each new chart carries one series at index 0, so the returned id is just the chart
		// index.
		chart.addSeries(name);
		_monitoringCharts.add(chart);
		_monitors++;
		setupCharts();
		// _monitors always equals the chart list size, so this is the new chart's index.
		return _monitors - 1;
	}
	public void clearSeries()
	{
		_monitoringCharts.clear();
		_monitors=0;
		setupCharts();
	}

	/**
	 * Adds a further series to the chart with the given index.
	 * 
	 * @param serie index of the chart
	 * @param name name of the new series
	 * @return id of the new series: series index in the upper bits, chart index in the lowest 8 bits
	 */
	public int addSubSeries(int serie, String name)
	{

		var chart = _monitoringCharts.get(serie);
		int sub = chart.addSeries(name);

		// For example, chart 3 with sub-series 2 gives (2 << 8) + 3 = 515.
		return (sub << 8) +    serie  ;
	}

	private void setupCharts()
	{
		
		if (_monitoringCharts.size() == 0)
		{
			this.getChildren().clear();
			this.setAlignment(Pos.CENTER);		
			add(_promptText, 0, 0);
		}
		else
		{
			this.setAlignment(Pos.TOP_LEFT);
			// More than 255 charts cannot be encoded in the low 8 bits of an id, so the layout is
			// left unchanged in that case even after regrowing.
			boolean outOfSpace = _rows * _cols < _monitors || _monitors > 255;
			if (_autoGrowing && outOfSpace)
			{
				init(_monitors);
				outOfSpace = _monitors > 255;
			}
			if (!outOfSpace)
			{
				this.getChildren().clear();
				int i = 0;
				for (var chart : _monitoringCharts)
				{
					// Charts fill rows left to right, e.g. with 3 columns the fifth chart (i = 4)
					// goes to column 1, row 1.
					add(chart, i % _cols, i / _cols);
					i++;
				}
			}
		}
		
		

	}

	public void addData(int serie, long data)
	{

		// Decoding 515 gives chart 3 and series 2 within it.
		int chartIndex = (serie & 0x00ff);
		int chartSerie = (serie >> 8);
		var chart = _monitoringCharts.get(chartIndex);
		chart.addData(chartSerie, data);

	}

	public void setLegendsVisible(boolean b)
	{
		_monitoringCharts.forEach(chart -> chart.setLegendVisible(b));
	}
	
    public void setFormatter(int serie,StringConverter<Number> converter) {
    	// Only the chart index is used, so the formatter applies to the whole chart's y axis.
    	int chartIndex = (serie & 0x00ff);
		var chart = _monitoringCharts.get(chartIndex);
        chart.setFormatter(converter);
    }

	public void increaseTick()
	{
		for (var chart : _monitoringCharts)
		{
			chart.increaseTick();
		}

	}

}
