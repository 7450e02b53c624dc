/*
 * Feeds a JClass chart with time-stamped values of device parameters. At initialize it reads the
 * configuration for the refresh rate, the y-axis caption and a numbered list of series. For each
 * series it creates one ParameterDataBuffer, attached to a device parameter, and a matching chart
 * series in data view 0. Online and replay listeners clear the buffers and let them record only
 * while the device is online. The base class reads timestamp ranges and per-series data, taken
 * from the live buffers or, while buffered, from cloned snapshots. terminate unregisters the
 * listeners and detaches every parameter that initialize set up.
 */
package de.galrivio.sopas.framework.frontend.devicepage.plotter;

import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCAxisTitle;
import com.klg.jclass.chart.JCChart;

import de.galrivio.sopas.framework.common.CommunicatorListenerAdapter;
import de.galrivio.sopas.framework.common.DeviceListenerAdapter;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class ETPlotParameterDataSource
	extends ETPlotDataSource
	{
	/**
	 * Configuration key to set the refresh rate of the plot (in milliseconds). 
	 * A Long object is expected.
	 */
	public static final java.lang.String KEY_PLOT_UPDATE_INTERVAL_MS = "KEY_PLOT_UPDATE_INTERVAL_MS";

	
	/**
	 * Specifies the caption of the y-axis.
	 */
	public static final java.lang.String KEY_YAXIS_CAPTION = "KEY_YAXIS_CAPTION";
	
	/**
	 * Number of values each series keeps when its _BUFFER_SIZE key is missing; once that count is
	 * exceeded, the oldest values are dropped.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1000;

	/**
	 * Used when KEY_PLOT_UPDATE_INTERVAL_MS is absent, and also as the fallback update interval of
	 * timer and cyclic series.
	 */
	private static final long DEFAULT_PLOT_REFRESH_RATE = 500; // in milliseconds
	
	private static final String DEFAULT_Y_AXIS_CAPTION = "Y-Axis";
	
	protected final IDeviceObject m_device;

	private final JCChart m_chart;

	private final INamedValues m_config;

	/**
	 * Holds one buffer per plotted series. Index i feeds chart series i of data view 0, because
	 * addSeries appends to both in the same order.
	 */
	private List<ParameterDataBuffer> m_parameterBuffers;
	
	/**
	 * Cloned snapshots that are read in place of the live buffers while buffered; null otherwise.
	 */
	private List<ParameterDataBuffer> m_scrollBuffers;

	private boolean m_buffered;
	
	private final OnlineObserver m_onlineObserver;
	
	private final ReplayObserver m_replayObserver;
	
	//---------------------- inner classes -------------------------------------
	
	private class OnlineObserver
		extends CommunicatorListenerAdapter
		{
		@Override
		public void onlineStateChanged(Object src, boolean isOnline)
			{
			updateLiveDataAvailabilityState();
			}
		}
	
	//---------------------------------------------------------------------------
	private class ReplayObserver extends DeviceListenerAdapter
		{

		/* (non-Javadoc)
		 * @see de.galrivio.sopas.framework.common.DeviceListenerAdapter#replayActiveStateChanged(java.lang.Object, boolean)
		 */
		@Override
		public void replayActiveStateChanged(Object src, boolean replayActive)
			{
			updateLiveDataAvailabilityState();
			}
		
		}
	
	
	//---------------------------------------------------------------------------
	protected void updateLiveDataAvailabilityState()
		{
		// Only the device's online flag decides availability, for online changes and replay
		// changes alike.
		boolean online = m_device.isOnline();
		setLiveDataAvailable(online);
		// Clearing before reactivating means every state change restarts the plot from empty
		// buffers.
		clearBuffers();
		setBuffersActive(online);
		}
	
	//---------------------------------------------------------------------------
	private void setBuffersActive(boolean active)
		{
		Iterator<ParameterDataBuffer> l_bufIterator = m_parameterBuffers.iterator();
		while(l_bufIterator.hasNext())
			{
			ParameterDataBuffer l_buf = l_bufIterator.next();
			l_buf.setActive(active);
			}
		}
	
	//---------------------------------------------------------------------------
	public ETPlotParameterDataSource(IDeviceObject device, JCChart chart, INamedValues config)
		{
		m_device = device;
		m_chart = chart;
		m_config = config;
		m_parameterBuffers = new ArrayList<ParameterDataBuffer>();
		m_onlineObserver = new OnlineObserver();
		m_replayObserver = new ReplayObserver();
		
		}
	
	
	
	//---------------------------------------------------------------------------	
	@Override
	public void initialize()
		{
		super.initialize();
		
		
		// Must run before initChannels, which falls back to getRefreshRate() for series without an
		// _UpdateInterval.
		initPlotRefreshRate(m_config);
				
		
		initAxes(m_config);
		
		initChannels(m_config);
		
		m_device.addCommunicatorListener(m_onlineObserver);
		super.setLiveDataAvailable(m_device.isOnline());
		
		m_device.addDeviceListener(m_replayObserver);
		
		// Buffers are created inactive and drop incoming values, so this call is what starts
		// recording when the device is already online.
		updateLiveDataAvailabilityState();
		
		super.setScrolling(false);
		}
	
	

	//---------------------------------------------------------------------------
	private void initPlotRefreshRate(INamedValues config)
		{
		long refreshRate = DEFAULT_PLOT_REFRESH_RATE; 
		Long sRefreshRate = null;
		// get optional parameter
		try
			{
			// A missing key keeps the 500 ms default.
			sRefreshRate = (Long)config.getValue(KEY_PLOT_UPDATE_INTERVAL_MS);
			if (sRefreshRate != null)
				{
				refreshRate = sRefreshRate;
				}
			}
		catch (NumberFormatException e)
			{
			log.log(Level.WARNING, "''{0}'' is not a valid argument for {1}.", new Object[] { sRefreshRate, KEY_PLOT_UPDATE_INTERVAL_MS });
			}
		setRefreshRate(refreshRate);
		}

	
	//---------------------------------------------------------------------------
	private void initAxes(INamedValues config)
		{
		JCAxis xaxis = m_chart.getDataView(0).getXAxis();
		xaxis.setLabelGenerator(new ETPlotXAxisLabelGenerator());
		xaxis.setGridVisible(true);
		xaxis.getGridStyle().setLinePattern(3);
		xaxis.setOriginPlacement(2);

		JCAxis yaxis = m_chart.getChartArea().getYAxis(0);
		yaxis.setGridVisible(true);
		yaxis.getGridStyle().setLinePattern(3);
		yaxis.setPlacement(2);
		yaxis.setPrecision(0);
		
		String yAxisCaption = (String)config.getValue(KEY_YAXIS_CAPTION);
		if(yAxisCaption == null)
			{
			yAxisCaption = DEFAULT_Y_AXIS_CAPTION;
			}
				
		JCAxisTitle yaxisTitle = new JCAxisTitle(yAxisCaption);
		yaxis.setTitle(yaxisTitle);		
		}

	

	//---------------------------------------------------------------------------
	@Override
	public void terminate()
		{
		super.terminate();
		// remove listeners
		m_device.removeCommunicatorListener(m_onlineObserver);
		m_device.removeDeviceListener(m_replayObserver);
		// Detaching each buffer unregisters its listener and clears its values before the list is
		// emptied.
		terminateBuffers();
		}

	//---------------------------------------------------------------------------
	private void terminateBuffers()
		{
		Iterator<ParameterDataBuffer> iterator = m_parameterBuffers.iterator();
		while(iterator.hasNext())
			{
			ParameterDataBuffer l_buffer = iterator.next(); 
			l_buffer.detachParameter();
			}
		m_parameterBuffers.clear();
		}

	//---------------------------------------------------------------------------
	protected void addSeries(IDeviceParameter parameter, String location, RefreshMode refreshMode, int bufferSize, Color chartColor, Double corrFactor)
		{
		ParameterDataBuffer buffer = new ParameterDataBuffer(bufferSize);
		// corrFactor is unboxed here, so it must not be null; initChannels supplies 1.0 when none
		// is configured. The location-based attach stores each value as a Double, and
		// getSeriesData relies on that.
		buffer.attachParameter(parameter, location, refreshMode, corrFactor.doubleValue());
		
		
		m_chart.getDataView(0).setFastUpdate(true);
		m_parameterBuffers.add(buffer);

		// The new chart series index equals the old series count. For example, with two series
		// present the third gets index 2, which matches its buffer's position in
		// m_parameterBuffers.
		m_chart.getDataView(0).addSeries(m_chart.getDataView(0).getNumSeries());
		setNumSeries(m_parameterBuffers.size());

		// getNumSeries() - 1 is the series just added, so the shape and colour are applied to it
		// only.
		m_chart.getDataView(0).getSeries(getNumSeries() - 1).getStyle().getSymbolStyle().setShape(0);
		m_chart.getDataView(0).getSeries(getNumSeries() - 1).getStyle().setLineColor(chartColor);
		}



	//---------------------------------------------------------------------------	
	private void initChannels(INamedValues config)
		{
		// Series are read from consecutive keys SERIES_0_, SERIES_1_, and so on. The loop stops at
		// the first index with no _DeviceParameter, or with a name the device does not know. So
		// with SERIES_0 and SERIES_2 configured, only SERIES_0 is plotted.
		int series = 0;
		while (true)
			{
			String prefix = "SERIES_" + series;
			String paramName = (String)config.getValue(prefix + "_DeviceParameter");
			if(paramName == null)
				{
				break;
				}
			IDeviceParameter parameter = m_device.getParameter(paramName);
			if(parameter == null)
				{
				// TODO handle error!
				log.log(Level.SEVERE, "{0}: Parameter {1} is undefined !", new Object[] { prefix, paramName });
				break;
				}
			
			String location = (String)config.getValue(prefix + "_Location");
			if(location == null)
				{
				// default
				location = "";
				}

			
			String updateMode = (String)config.getValue(prefix + "_UpdateMode");
			RefreshMode refreshMode;
			// "event" needs no interval; every other mode reads _UpdateInterval.
			if(updateMode != null && updateMode.equals("event"))
				{
				refreshMode = RefreshMode.event();
				}
			else
				{
				Long updateInterval = (Long)config.getValue(prefix + "_UpdateInterval");
				if(updateInterval == null)
					{
					log.log(Level.WARNING, "{0}: no updateInterval defined, using plot refresh rate as update interval.", prefix);
					updateInterval = new Long(getRefreshRate());
					}
				// Null or "timer" gives a timer mode and "cyclic" gives a cyclic mode. Any other
				// text gives a timer mode plus a warning. All three use the same interval.
				if(updateMode == null || updateMode.equals("timer"))
					{
					refreshMode = RefreshMode.timer(updateInterval);
					}
				else if(updateMode.equals("cyclic"))
					{
					refreshMode = RefreshMode.cyclic(updateInterval);
					}
				else
					{
					// TODO handle error
					log.log(Level.WARNING, "{0}: no valid update method defined, using timer.", prefix);
					refreshMode = RefreshMode.timer(updateInterval);
					}
				}
			Integer bufferSize = (Integer)config.getValue(prefix + "_BUFFER_SIZE");
			if (bufferSize == null)
				{
				// default
				bufferSize = new Integer(DEFAULT_BUFFER_SIZE);
				}

			Color seriesColor = (Color)config.getValue(prefix + "_COLOR");
			if(seriesColor == null)
				{
				// default
				log.log(Level.WARNING, "{0}: no color specified, using default.", prefix);
				seriesColor = Color.ORANGE;
				}
			
			Double seriesCorrFactor = (Double)config.getValue(prefix + "_CORRECTIONFACTOR");
			if(seriesCorrFactor == null)
				{
				// default
				log.log(Level.WARNING, "{0}: no correction factor specified, using 1.0.", prefix);
				seriesCorrFactor = new Double(1.0);
				}			
			
			addSeries(parameter, location, refreshMode, bufferSize.intValue(), seriesColor, seriesCorrFactor);
			
			series++;
			}

		}
	
	
	//---------------------------------------------------------------------------
	private List<ParameterDataBuffer> getBuffers()
		{
		// While buffered, readers see the frozen snapshots instead of the live buffers, which keep
		// filling.
		return m_scrollBuffers != null ? m_scrollBuffers : m_parameterBuffers;
		}
	
	//---------------------------------------------------------------------------	
	@Override
	protected synchronized void setBuffered(boolean buffered)
		{
		// Repeated calls with the same flag do nothing, so an existing snapshot is not replaced.
		if (m_buffered != buffered)
			{
			m_buffered = buffered;
			if (buffered)
				{
				m_scrollBuffers = new ArrayList<ParameterDataBuffer>(m_parameterBuffers.size());
				Iterator<ParameterDataBuffer> bufIter = m_parameterBuffers.iterator();
				while(bufIter.hasNext())
					{
					ParameterDataBuffer buf = bufIter.next();
					// Each clone gets its own copy of the value list, so values added to the live
					// buffer later do not appear in the snapshot.
					m_scrollBuffers.add((ParameterDataBuffer)buf.clone());
					}
				}
			else
				{
				// TODO: release scroll buffer?
				m_scrollBuffers = null;
				}
			}
		}

	//---------------------------------------------------------------------------
	public void clearBuffers()
		{
		// Only the live buffers are cleared; an existing snapshot keeps its values.
		Iterator<ParameterDataBuffer> l_bufIterator = m_parameterBuffers.iterator();
		while(l_bufIterator.hasNext())
			{
			ParameterDataBuffer l_buf = l_bufIterator.next();
			l_buf.clear();
			}
		// In scrolling mode, leaving scrolling takes the place of the direct updateSeries call.
		if (isScrolling())
			{
			setScrolling(false);
			}
		else
			{
			updateSeries();
			}
		}
	
	//---------------------------------------------------------------------------
	@Override
	public synchronized long getFirstTimestamp()
		{
		// Takes the minimum over all buffers; with no buffers, Long.MAX_VALUE is returned. For an
		// empty buffer, ParameterDataBuffer.getFirstTimeStamp throws NoSuchElementException, which
		// is not caught here.
		long l_firstTimeStamp = Long.MAX_VALUE;
		Iterator<ParameterDataBuffer> l_bufferIterator = getBuffers().iterator();
		while (l_bufferIterator.hasNext())
			{
			ParameterDataBuffer l_buffer = l_bufferIterator.next();
			long t = l_buffer.getFirstTimeStamp();
			if(l_firstTimeStamp > t)
				{
				l_firstTimeStamp = t;
				}
			}
		return l_firstTimeStamp;		
		}
	
	//---------------------------------------------------------------------------
	@Override
	public synchronized long getLastTimestamp()
		{
		// Takes the maximum over all buffers; with no buffers, Long.MIN_VALUE is returned. An
		// empty buffer throws just as it does in getFirstTimestamp.
		long l_lastTimeStamp = Long.MIN_VALUE;
		Iterator<ParameterDataBuffer> l_bufferIterator = getBuffers().iterator();
		while (l_bufferIterator.hasNext())
			{
			ParameterDataBuffer l_buffer = l_bufferIterator.next();
			long t = l_buffer.getLastTimeStamp();
			if(l_lastTimeStamp < t)
				{
				l_lastTimeStamp = t;
				}
			}
		return l_lastTimeStamp;		
		}
	
	//---------------------------------------------------------------------------	
	@Override
	protected long getCurrentTime()
		{
		return System.currentTimeMillis();
		}
	
	//---------------------------------------------------------------------------
	protected double toDouble(Object value, double correction)
		{
		// Strings are parsed and numbers converted, then multiplied by the correction; for
		// example, "2.5" with 2.0 gives 5.0. An unparsable string logs a warning and yields -1.0.
		double l_val = -1.0;
		try
			{
			// TODO: we assume number or string values,  
			// as long as every parameter doesn't hold
			// a corresponding NamedValue implementation 
			// we throw the ClassCastException here :-(
			if (value instanceof String)
				{
				l_val = Double.parseDouble((String)value) * correction;
				}
			else
				{
				l_val = ((Number)value).doubleValue() * correction;
				}
			}
		catch (NumberFormatException e)
			{
			log.log(Level.WARNING, "{0} is not a number.", value);
			}
		return l_val;
		}
	
	
	//---------------------------------------------------------------------------
	@Override
	protected double[][] getSeriesData(int series, long minTimeStamp, long maxTimeStamp)
		{
		// Row 0 holds the x positions and row 1 the y values, both as long as the selected range.
		double[][] l_data = new double[2][];
		ParameterDataBuffer l_buffer = getBuffers().get(series);

		List<?> l_bufValues = l_buffer.getBufferValues(minTimeStamp, maxTimeStamp);
		
		int l_size = l_bufValues.size();
		l_data[0] = new double[l_size];
		l_data[1] = new double[l_size];
		for(int j = 0; j < l_size; j++)
			{
			ParameterDataBuffer.BufferValue l_value = (ParameterDataBuffer.BufferValue)l_bufValues.get(j);
			// The cast holds because addSeries attaches parameters with a location, and that
			// listener stores Double values.
			l_data[1][j] = ((Double)l_value.getValue()).doubleValue();
			// x is the sample's offset from the time index, then scaled. For example, a sample
			// 3000 ms after the time index passes 3000 to scaleTimeStamp.
			l_data[0][j] = scaleTimeStamp(l_value.getTimeStamp() - getTimeIndex());
			}

		return l_data;
		}

	//---------------------------------------------------------------------------
	@Override
	protected void adjustAxes(long from, long to)
		{
		// Batching groups the min and max changes so the chart applies them together.
		m_chart.setBatched(true);
		
		JCAxis l_xaxis = m_chart.getDataView(0).getXAxis();
		
		// The visible x range ends at 'to' and spans getWindowSize() before it, both measured from
		// the time index; 'from' is not used.
		double l_xmin = scaleTimeStamp(to-getTimeIndex() - getWindowSize());
		double l_xmax = scaleTimeStamp(to-getTimeIndex());
		
		l_xaxis.setMin(l_xmin);
		l_xaxis.setMax(l_xmax);
		
		m_chart.setBatched(false);
		
		}

	
	}
