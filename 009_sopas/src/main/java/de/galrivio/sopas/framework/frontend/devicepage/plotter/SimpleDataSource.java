package de.galrivio.sopas.framework.frontend.devicepage.plotter;

import com.klg.jclass.chart.ChartDataEvent;
import com.klg.jclass.chart.ChartDataManageable;
import com.klg.jclass.chart.ChartDataManager;
import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.ChartDataSupport;

/**
 * Data source for JClass charts that holds one x and one y array per series. The chart reads the
 * series through ChartDataModel and is told to reload them by fireUpdateChart.
 */
public class SimpleDataSource extends ChartDataSupport implements ChartDataModel, ChartDataManageable
	{
	private double[][] xSeries = new double[0][];

	private double[][] ySeries = new double[0][];

	//---------------------------------------------------------------------------
	public int getNumSeries()
		{
		return xSeries.length;
		}

	//---------------------------------------------------------------------------
	/**
	 * Sets the number of series; existing series keep their data, new ones start empty.
	 */
	public void setNumSeries(int numSeries)
		{
		double[][] l_x = new double[numSeries][];
		double[][] l_y = new double[numSeries][];
		for (int i = 0; i < numSeries; i++)
			{
			l_x[i] = i < xSeries.length ? xSeries[i] : new double[0];
			l_y[i] = i < ySeries.length ? ySeries[i] : new double[0];
			}
		xSeries = l_x;
		ySeries = l_y;
		}

	//---------------------------------------------------------------------------
	public double[] getXSeries(int index)
		{
		return xSeries[index];
		}

	//---------------------------------------------------------------------------
	public double[] getYSeries(int index)
		{
		return ySeries[index];
		}

	//---------------------------------------------------------------------------
	public void setXSeries(int index, double[] values)
		{
		xSeries[index] = values;
		}

	//---------------------------------------------------------------------------
	public void setYSeries(int index, double[] values)
		{
		ySeries[index] = values;
		}

	//---------------------------------------------------------------------------
	public ChartDataManager getChartDataManager()
		{
		return this;
		}

	//---------------------------------------------------------------------------
	/**
	 * Tells the charts showing this source to reload all series.
	 */
	public void fireUpdateChart()
		{
		fireChartDataEvent(ChartDataEvent.RELOAD, 0, 0);
		}
	}
