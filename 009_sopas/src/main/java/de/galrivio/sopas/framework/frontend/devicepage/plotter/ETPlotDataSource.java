package de.galrivio.sopas.framework.frontend.devicepage.plotter;

import java.util.Arrays;

/**
* A base class for continuous data sources.
* 
* This does not fully manage the time, it provides a scrolling window
* which can be maneuvered through some buffered data.
*/
public abstract class ETPlotDataSource extends RefreshingDataSource {
    // this time scale is used for the chart labels and tics
    public static final double TIME_SCALE = 1000.0;
    
    // if no data is returned by getSeriesData(), these empty arrays
    // have to be returned. (2 = number of dimensions)
    private static double[][] EMPTY_SERIES = new double[2][0];
    
    /**
     * Background refresh runs only while this is true and scrolling is off; see updateWorkerState.
     */
    private boolean liveDataAvailable;
    protected ETPlotDataSourceListenerSupport m_listeners = 
        new ETPlotDataSourceListenerSupport();
    // minimum window size for the plot.
    public static final long MIN_WINDOWSIZE = 5000;
    /**
     * Both window sizes are in ms. The default window shows 10 seconds.
     */
    public static final long DEFAULT_WINDOWSIZE = 10000;
    private boolean scrolling;
    private long windowSize;
    
    // the time of the right end of the unscrolled window
    private long timeIndex;
    
    // offset of the current scrolling position
    private long scrollOffset;
    
    // bounds of rendered data (only applicable with smart updates).
    private long minRenderedTimestamp;
    /**
     * Both bounds start at 0 and are set only by updateChartData_smart.
     */
    private long maxRenderedTimestamp;
    
    /**
     * Must be called before use. It leaves live mode selected, a 10000 ms window and a time index
     * of 0.
     */
    public void initialize() {
        scrolling = false;
        windowSize = DEFAULT_WINDOWSIZE;
        setTimeIndex(0);
    }
    
    public void terminate() {
        // stop background refresh.
        setRefreshActive(false);
    }
    
    public void addETPlotDataSourceListener(
    		ETPlotDataSourceListener listener) {
        m_listeners.addETPlotDataSourceListener(listener);
    }

    public void removeETPlotDataSourceListener(
    		ETPlotDataSourceListener listener) {
        m_listeners.removeETPlotDataSourceListener(listener);
    }

    public void setScrolling(boolean scrolling) {
        if (this.scrolling != scrolling) {
            this.scrolling = scrolling;

            updateWorkerState();
            setBuffered(scrolling);
            if (!scrolling) {
                // Back to live, the window ends at the time index again; setScrollPos would
                // ignore this, since scrolling is already off here.
                scrollOffset = 0;
                updateChartData();
                fireUpdateChart();
            }
            
            // Listeners are told last, so ScrollHelper reads the first and last timestamps after
            // buffering has been switched.
            m_listeners.fireScrollingChanged(scrolling);
        }
    }
    
    /**
     * Provide data for the plotted data series.
     * @param i series number
     * @param minTimeStamp start time of the data slice.
     * @param maxTimeStamp end time of the data slice.
     * @return two-dimensional array. first dimension is for x/y direction,
     * second dimension is indexed by the data value.
     */
    protected abstract double[][] getSeriesData(int i, long minTimeStamp,
            long maxTimeStamp);
    
    /**
     * Hand back rendered data for the given slice.
     * Unlike getSeriesData, this method returns data which has already
     * been set to the chart series, trimmed to the range between
     * minTimeStamp and maxTimeStamp.
     * If no series data has been set yet, getSeriesData is called instead.
     */
    private double[][] getRenderedData(int i, long minTimeStamp,
            long maxTimeStamp) {
    	
    	// get data limits in the plot x axis (seconds) coordinates
    	double l_minTimeStamp = scaleTimeStamp(minTimeStamp);
        double l_maxTimeStamp = scaleTimeStamp(maxTimeStamp);  
    	
    	double l_seriesX[] = getXSeries(i);
        double l_seriesY[] = getYSeries(i);
        
        // if a plot was created, use the series arrays and trim them
        if (l_seriesX != null && l_seriesX.length != 0 && 
        		l_seriesY != null && l_seriesY.length != 0) {
        	// find first value inside limits.
        	int inside1 = Arrays.binarySearch(l_seriesX, l_minTimeStamp);
        	
        	if(inside1 < 0) {
        		// convert the insertion point into the index of the first value inside
        		inside1 = -inside1 - 1;
        	}
        	
        	// find last value inside limits.
        	int inside2 = Arrays.binarySearch(l_seriesX, l_maxTimeStamp);
        	
        	// the position for this element should be 1 after the last one
        	// we want to include.
        	if(inside2 < 0) {
        		// Same series with a maximum of 2.5: the search returns -3, giving index 1 here,
        		// and the increment below makes it an exclusive end of 2.
        		inside2 = -inside2 - 2;
        	}
        	
        	inside2++;
        	
        	// number of values to display
        	int numValues = inside2 - inside1;
        	
        	// initialize data array
        	double[][] data = new double[2][numValues];

        	// copy displayable data from rendered data.
        	System.arraycopy(l_seriesX, inside1, data[0], 0, numValues);
        	System.arraycopy(l_seriesY, inside1, data[1], 0, numValues);    		     		
            
            return data;
        } else {
        	// if there is no rendered data available, provide data anew.
        	return getSeriesData(i, minTimeStamp, maxTimeStamp);
        }
    }
    
    public boolean isScrolling() {
        return scrolling;
    }
    
    /**
     * Set the scrollWindowSize in ms
     * @param windowSize the windowSize to set
     */
    public void setWindowSize(long windowSize) {
    	// Any request below 5000 ms, including zero or a negative value, becomes 5000 ms.
    	if(windowSize < MIN_WINDOWSIZE) {
    		windowSize = MIN_WINDOWSIZE;
    	}
    	
    	// do not attempt to set a window size bigger than the current
    	// range of data, but allow to get rid of it if the window
    	// becomes smaller than the data.
        long dataRange = getLastTimestamp() - getFirstTimestamp();
        // Example: with 8000 ms of data and a 10000 ms window, zooming out to 20000 ms is ignored
        // and fires no event. Zooming in to 5000 ms is applied.
        if(windowSize > dataRange && this.windowSize > dataRange) {
        	// don't do anything here, but simply return the method to not
        	// reset the scroll position.
    		return;
        }
        
        // set the new window size 
        if(this.windowSize != windowSize) {
            this.windowSize = windowSize;
        	// Listeners see the new size before the chart data is rebuilt for it.
        	m_listeners.fireWindowSizeChanged(windowSize);
            updateChartData();
            fireUpdateChart();
        }
    }

    /**
     * Returns the windowSize in ms.
     * @return the windowSize
     */
    public long getWindowSize() {
        return windowSize;
    }
    
    /**
     * Calculate the minimum valid window scroll position.
     * This is the first time stamp + current windowSize, but
     * never more than getLastTimestamp().
     * @return the min scroll pos, 0 if not scrolling
     */
    public long getScrollMin() {
        // With less data than one window, this stays at the last timestamp.
        long scrollMin = Math.min(
                getFirstTimestamp() + windowSize,
                getLastTimestamp());
        return isScrolling() ? scrollMin : 0; 
    }
    
    /**
     * Calculate the maximum valid scroll position
     * Currently the same as getLastTimestamp();
     * 
     * @return the max scroll pos, 0 if not scrolling
     */
    public long getScrollMax() {
        return isScrolling() ? getLastTimestamp() : 0;
    }
    
    /** 
     * set the current scroll offset. Only applied while scrolling.
     * 
     * @param offset the scroll offset in ms
     */
    public void setScrollPos(long offset) {
        // Offsets are ignored while live. An unchanged offset fires no event and causes no redraw.
        if (isScrolling() && scrollOffset != offset) {
            scrollOffset = offset;

            m_listeners.fireScrollPosChanged(offset);
            updateChartData();
            fireUpdateChart();
        }
    }
    
    /**
     * Query the current scroll position
     * @return the current time index, plus the scroll offset while scrolling.
     */
    public double getScrollPos() {
        return isScrolling() 
            ? timeIndex + scrollOffset
            : timeIndex;
    }
    
    protected void setLiveDataAvailable(boolean liveDataAvailable) {
        if (this.liveDataAvailable != liveDataAvailable) {
            this.liveDataAvailable = liveDataAvailable;
            
            m_listeners.fireLiveDataAvailableChanged(liveDataAvailable);
            // Refresh is switched on or off to match the new availability.
            updateWorkerState();
        }
    }

    public long getTimeIndex() {
        return timeIndex;
    }

    private void setTimeIndex(long timeIndex) {
        this.timeIndex = timeIndex;
    }

    public boolean isLiveDataAvailable() {
        return liveDataAvailable;
    }
    
    protected abstract void setBuffered(boolean buffered);
    
    public abstract long getFirstTimestamp();

    public abstract long getLastTimestamp();
    
    protected abstract long getCurrentTime();
    
    protected abstract void adjustAxes(long minTimeStamp, long maxTimeStamp);

    protected void updateWorkerState() {
        // Background refresh runs only in live mode with live data. While scrolling, the time
        // index stays frozen and offsets are counted from it.
        setRefreshActive(!isScrolling() && isLiveDataAvailable());
    }

    @Override
    protected void updateSeries() {
        if (isActive) {
            // The time index advances only here, so it moves only while refresh is active.
            setTimeIndex(getCurrentTime());
            updateChartData();
            fireUpdateChart();
        }
    }
    
    /**
     * Compute the position on the time axis for a given
     * time.
     */
    public double scaleTimeStamp(long timestamp) {
        // Converts ms to chart seconds. For example, 2500 ms gives 2.5.
        return timestamp / TIME_SCALE;
    }

    /**
     * update the data series associated to the chart.
     */
    public void updateChartData() {
       // Worked number: timeIndex 60000, offset -1400 and window 10000 give a time range of 48600
       // to 58600.
       long maxTimeStamp = timeIndex + scrollOffset;
       long minTimeStamp = maxTimeStamp - getWindowSize();
        
       // getSeriesData must return two arrays of equal length, x first and y second.
       for (int i = 0; i < getNumSeries(); i++) {
           // get value series.
           double[][] l_seriesData = getSeriesData(i,minTimeStamp,maxTimeStamp);
           
           // set x values
           setXSeries(i, l_seriesData[0]);
           // set y values.
           setYSeries(i, l_seriesData[1]);
       }
       
       // adjust axis ranges (x and y).
       adjustAxes(minTimeStamp,maxTimeStamp);
    }
    
    /**
     * Update the data series, only asking getSeriesData for the 
     * segments which are actually newly added to the window.
     */
    public void updateChartData_smart() {
       long maxTimeStamp = timeIndex + scrollOffset;
       long minTimeStamp = maxTimeStamp - getWindowSize();
        
       for (int i = 0; i < getNumSeries(); i++) {
           // already rendered data still inside the window
           long mina = Math.max(minTimeStamp,minRenderedTimestamp);
           long maxa = Math.min(maxTimeStamp,maxRenderedTimestamp);
           
           double[][] l_renderedData;
           
           // This is the part already rendered that is still inside the new window.
           if(mina < maxa) {
               l_renderedData = getRenderedData(i,mina,maxa);
           } else {
        	   l_renderedData = EMPTY_SERIES;
           }
           
           int n1 = l_renderedData[0].length;
           
           // additional old data
           long minb = minTimeStamp;
           // The -1 here and the +1 below keep samples at the old bounds from being fetched a
           // second time.
           long maxb = minRenderedTimestamp -1;
           
           double[][] l_extendedDataLeft;
           
           if(minb < maxb) {
        	   l_extendedDataLeft = getSeriesData(i,minb,maxb);
           } else {
        	   l_extendedDataLeft = EMPTY_SERIES;        	   
           }
           
           int n2 = l_extendedDataLeft[0].length;
           
           // new data
           long minc = maxRenderedTimestamp +1;
           long maxc = maxTimeStamp;
           
           double[][] l_extendedDataRight;
           
           if(minc < maxc) {
        	   l_extendedDataRight = getSeriesData(i,minc,maxc);
           } else {
        	   l_extendedDataRight = EMPTY_SERIES;
           }
           
           int n3 = l_extendedDataRight[0].length;
           
           // combine data (x and y).
           int nTotal = n1 + n2 + n3;
           double[][] newData = new double[2][nTotal];
           
           // for all coordinates.
           for (int j = 0; j < 2; j++) {
               // copy the three intervals of data to the final data array.
               System.arraycopy(l_extendedDataLeft[j], 0, newData[j], 0, n2);
               System.arraycopy(l_renderedData[j], 0, newData[j], n2, n1);
               System.arraycopy(l_extendedDataRight[j], 0, newData[j], n2+n1, n3);
           }
        
           // set x values
           setXSeries(i, newData[0]);
           // set y values.
           setYSeries(i, newData[1]);
       }
       
       // adjust axis ranges (x and y).
       adjustAxes(minTimeStamp,maxTimeStamp);
       
       // These bounds are used by the next call to decide which data can be reused.
       minRenderedTimestamp = minTimeStamp;
       maxRenderedTimestamp = maxTimeStamp;
    }    
}
