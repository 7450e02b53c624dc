/*
 * Formats x axis tick labels by truncating the value toward zero and appending " s", so 12.9
 * becomes "12 s" and -0.7 becomes "0 s"; the precision argument is ignored.
 */
package de.galrivio.sopas.framework.frontend.devicepage.plotter;

import com.klg.jclass.chart.JCLabelGenerator;

/**
 * JCLabelGenerator for the parameter plot's x axis labels.
 */
public class ETPlotXAxisLabelGenerator
	implements JCLabelGenerator
	{
	//---------------------------------------------------------------------------
	public ETPlotXAxisLabelGenerator()
		{
		}

	//---------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.klg.jclass.chart.JCLabelGenerator#makeLabel(double, int)
	 */
	public Object makeLabel(double value, int precision)
		{
		int mValue = (int)value;
		return "" + mValue + " s";
		}
	
	}
