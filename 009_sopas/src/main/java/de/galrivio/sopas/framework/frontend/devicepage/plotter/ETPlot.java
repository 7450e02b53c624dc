package de.galrivio.sopas.framework.frontend.devicepage.plotter;

import com.klg.jclass.chart.JCChart;

import de.galrivio.sopas.framework.common.CommunicatorListenerAdapter;
import de.galrivio.sopas.framework.frontend.devicepage.ETEditElement;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.util.ImageUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * The Plotter component serves to show one or more device data values
 * as a variable over the time. Beneath a chart the user
 * interface consists of a scroll bar, to navigate through time, and a
 * button row to control the chart (start, stop, zooming in and out).
 * 
 */
public class ETPlot 
       extends ETEditElement  
{
    private static final Logger LOG = Logger.getLogger(ETPlot.class.getName());

    private static final String ZOOM_IN = "TOOL_PLOT_ZOOM_IN";
    private static final String ZOOM_OUT = "TOOL_PLOT_ZOOM_OUT";
    private static final String ZOOM_STOP = "TOOL_PLOT_STOP";
    private static final String ZOOM_START = "TOOL_PLOT_START";
    
    public final static String KEY_SIZE = "KEY_SIZE";
    
     // This object is the datasource for the chart
    ETPlotDataSource dataSource = null;   

    /**
     * chart
     */
    public JCChart chart = null;

    /**
     * mainPanel
     */
    private JPanel m_mainPanel = null;

    /**
     * controlPanel
     */
    private JPanel  m_controlPanel = null;

    /**
     * zoomInButton
     */
    private JButton m_zoomInButton = null;

    /**
     * resetButton
     */
    JButton resetButton = null;

    /**
     * zoomOutButton
     */
    private JButton m_zoomOutButton = null;

    /**
     * scrollBack
     */
    JScrollBar scrollBack = null; 

    /**
     * prefSize
     */
    private Dimension m_prefSize = null;
    private static final Dimension GRID_SIZE = new Dimension(2, 1);
    
    public static final String IMAGE_OPEN_TAG = "<ImageRef>";
    public static final String IMAGE_CLOSE_TAG = "</ImageRef>";
    
    private JFrame m_realisationFrame = null;
    
    private ScrollHelper m_scrollHelper;
    
    private final OnlineObserver m_onlineObserver = new OnlineObserver();
    
    /**
     * Links the scroll bar to the data source. One scroll unit is SCROLL_RESOLUTION ms. The bar's
     * right end is the newest data, which is a scroll offset of 0.
     */
    private class ScrollHelper
        implements ETPlotDataSourceListener, AdjustmentListener
    {
        /**
         * While true, adjustmentValueChanged ignores bar events. This stops a programmatic
         * reconfiguration of the bar from being sent back to the data source as a user scroll.
         */
        private boolean m_bHoldUpdates = false;
        private static final long SCROLL_RESOLUTION = 100;  // scroll to the nearest 100ms
        private int m_iScrollSteps; // total scroll units
        private int m_iVisibleSteps; // number of visible scroll units
        private long m_lDataMin;  // timestamp of first value in data source
        private long m_lDataMax;  // timestamp of last value in data source
        
        @Override
        public void scrollingChanged(boolean scrolling) 
        {
            if (scrolling) 
            {
                // The data range is read when scrolling starts and held while it lasts. When
                // scrolling stops, the bar is only disabled.
                m_lDataMin = dataSource.getFirstTimestamp(); 
                m_lDataMax = dataSource.getLastTimestamp(); 
                long l_lWindow = dataSource.getWindowSize();
                long l_lDataRange = m_lDataMax - m_lDataMin;
                
                try 
                {
                    m_bHoldUpdates = true;
                    // if the data available is shorter than the selected window size,
                    // configure the scroll bar so that it does nothing
                    if (l_lDataRange < l_lWindow) 
                    {
                        scrollBack.setMinimum(0);
                        scrollBack.setMaximum(100);
                        scrollBack.setVisibleAmount(100);
                    } 
                    else 
                    {
                        // Worked number: 12,345 ms of data gives 12345 / 100 + 1 = 124 steps. The
                        // integer division drops the leftover 45 ms.
                        m_iScrollSteps = (int) (l_lDataRange / SCROLL_RESOLUTION) + 1;
                        // set up the scroll bar
                        scrollBack.setValueIsAdjusting(true);
                        scrollBack.setOrientation(JScrollBar.HORIZONTAL);
                        scrollBack.setMinimum(0);
                        scrollBack.setMaximum(m_iScrollSteps);                        
                        // This must come after setMaximum. The scroll bar model clamps the visible
                        // amount to the current range, so the new maximum has to be in place
                        // first.
                        windowSizeChanged(l_lWindow);
                        
                        // scroll to the end, initially
                        scrollBack.setValue(m_iScrollSteps);
                        
                        // This is integer division, so with fewer than 10 steps the block
                        // increment is 0.
                        scrollBack.setBlockIncrement(m_iScrollSteps/10);
                        scrollBack.setUnitIncrement(1);
                        scrollBack.setValueIsAdjusting(false);
                    } 
                }
                finally
                {
                    // Reset in finally so that an exception above cannot leave the bar ignoring
                    // user input from then on.
                    m_bHoldUpdates = false;
                }                
            }
            // The bar is only usable while the data source is scrolling. It starts disabled in
            // createControlPanel.
            scrollBack.setEnabled(scrolling);            
        }

        @Override
        public void windowSizeChanged(long windowSize) 
        {
            // Converts the window from ms to scroll units, truncating. For example, the default
            // 10000 ms gives 100 units.
            m_iVisibleSteps = (int) (windowSize / SCROLL_RESOLUTION);
            
            // The scroll range stays the same while the window size is changed.
            int l_iDiff = scrollBack.getVisibleAmount() - m_iVisibleSteps;
            
            // increase or decrease visible size.
            scrollBack.setVisibleAmount(m_iVisibleSteps);
            
            // if size got smaller, add to value to shift paddles to the right
            // (keeping the right end)
            // if size got bigger, subtract to value to shift them to the left
            // (keeping the left end), possibly activating the logic in
            // adjustmentValueChanged to scroll the chart contents.
            scrollBack.setValue(scrollBack.getValue() + l_iDiff);
        }

        @Override
        public void scrollPosChanged(long scrollPos) 
        {
            // ignore the controlled change
        }

        @Override
        public void dataAvailable() 
        {
            // ignore
        }

        @Override
        public void updatesActiveChanged(boolean updatesActive) 
        {
        }

        @Override
        public void liveDataAvailableChanged(boolean liveDataAvailable) 
        {
            // if there is no live data available, disable all buttons
            m_zoomInButton.setEnabled(liveDataAvailable);
            m_zoomOutButton.setEnabled(liveDataAvailable);
            resetButton.setEnabled(liveDataAvailable);            
        }

        /**
         * When the user scrolls the scroll bar, it's value is read out
         * and the scrolling position of the dataSource is set accordingly.
         */  
        @Override
        public void adjustmentValueChanged(AdjustmentEvent e) 
        {
            // Acts only on the final value of a drag, and never while scrollingChanged is
            // reconfiguring the bar.
            if ((!e.getValueIsAdjusting()) && !m_bHoldUpdates) 
            {
                // Worked number: max 124, visible 100, value 10 gives (124 - 110) * 100 = 1400 ms
                // before the newest data. With the paddle at the right end the result is 0.
                long l_lNewScrollPos = 
                    (scrollBack.getMaximum() - 
                     (e.getValue() + scrollBack.getVisibleAmount()))
                    * SCROLL_RESOLUTION;
                // The value is negated because the data source places the window end at timeIndex
                // + scrollOffset, so a negative offset moves the window back in time.
                dataSource.setScrollPos(-l_lNewScrollPos);
            }
        }

    }
    
    /**
     * Thrown only by writeImageFile, when the chart yields no snapshot even after it has been
     * realized.
     */
    private static class NoImageAvailableException extends Exception {
    }
    
    public ETPlot()
    {
        super();
        // Created here rather than in initialize because the same instance is registered with the
        // data source and the scroll bar, and later removed from the data source in terminate.
        m_scrollHelper = new ScrollHelper();
    }
	
	/**
	 * Returns XML representation of this ETPlot.
	 * @return XML representation of this ETPlot.
	 */
	@Override
	public String getXML(){
		// Stays null if writing the image fails. The XML then carries an error text in place of an
		// image reference.
		String l_strFileName = null;
		
		try {
        	l_strFileName = writeImageFile();	
        } catch (IOException e) {
        	LOG.log(Level.WARNING, "Could not write Image file: {0}", e);
        } catch (NoImageAvailableException e) {
        	LOG.log(Level.WARNING, "Could not create Image from plot");
        }
        
        StringBuffer l_xmlBuffer = new StringBuffer();
        
        l_xmlBuffer.append("<EditElementContrib>");
        l_xmlBuffer.append("<PrintCell>");
        if(l_strFileName != null) {
        	l_xmlBuffer.append(IMAGE_OPEN_TAG);
        	l_xmlBuffer.append(l_strFileName);
        	l_xmlBuffer.append(IMAGE_CLOSE_TAG);
        } else {
        	l_xmlBuffer.append("<Value>");
        	l_xmlBuffer.append("Error creating image file.");
            l_xmlBuffer.append("</Value>");
        }
        l_xmlBuffer.append("</PrintCell>");
        l_xmlBuffer.append("</EditElementContrib>");
		
		return l_xmlBuffer.toString();		
	}
	
	/**
	 * Write the image representing the current chart to a file.
	 * @return Full path to the temporary image file.
	 * @throws NoImageAvailableException if no image could be created from the chart.
	 * @throws IOException in case of a problem writing the file.
	 */
	private String writeImageFile() throws NoImageAvailableException, IOException {
		Image l_image = createPlotImage();
		
    	if(l_image == null) {
    		throw new NoImageAvailableException();
    	}
		return ImageUtil.saveTempImage(l_image);
	}
	
	private Image createPlotImage() {
		// snapshot() can return null for a chart that has never been laid out on screen. In that
		// case the chart is given a size, placed in a hidden frame and tried once more.
		if (chart == null) {
			return null;
		}
		Image l_image = chart.snapshot();
		
    	if(l_image == null) {
			// realize chart if snapshot() returns null
			chart.setSize(300, 200);
			// Adding the chart to the frame's content pane takes it out of its current Swing
			// parent, because a component can have only one parent.
			realizeComponent(chart);
			l_image = chart.snapshot();
			// put the chart back on the device page
			m_mainPanel.add(chart, BorderLayout.CENTER);
			m_mainPanel.revalidate();
		}
    	return l_image;
	}
    
    /**
     * Initializes the ETPlot EditElement: creates the chart, the control
     * panel and the data source, and registers for online state changes
     * of the device.
     */
    @Override
    public void initialize() 
    {      
        // Must run before the panels are built below, because m_prefSize comes from the arguments.
        extractValuesFromArguments();            
        super.initialize();
        
        if  (device == null) 
        {
            // if we need data from device later on we can not initialize 
            LOG.log(Level.WARNING, 
                    "Error Initializing Plotter. No active Device");
            // Nothing is built without a device, so chart, dataSource and the controls stay null.
            return;
        }
        
        chart = new JCChart(0);

        // chart panel
        m_mainPanel = new JPanel(new BorderLayout());
        
        m_mainPanel.add(chart, BorderLayout.CENTER);

        if (m_prefSize != null)
        {
            m_mainPanel.setPreferredSize(m_prefSize);
        }

        add(m_mainPanel);
        
        // finish up the control panel, too.
        createControlPanel();
        
        // make a dataSource.
        dataSource = new ETPlotParameterDataSource(device, chart, arguments);
        // The control panel must already exist here. The scroll helper's callbacks use scrollBack
        // and the zoom and reset buttons.
        dataSource.initialize();
        dataSource.addETPlotDataSourceListener(m_scrollHelper);
        // The chart pulls its series from the data source from this point on.
        chart.getDataView(0).setDataSource(dataSource);
        
        // enable or disable the controls depending on the device's online state
        device.addCommunicatorListener(m_onlineObserver);

        layout.layoutContainer(this);   
    }

    /**
     * Reads the properties for this plot from the arguments, including
     * the preferred size.
     */
    @Override
    public void extractValuesFromArguments() 
    {
        super.extractValuesFromArguments();
        // KEY_SIZE must hold a Dimension or be absent. When absent, no preferred size is set on
        // the main panel.
        m_prefSize = (Dimension) arguments.getValue(KEY_SIZE);
    }
    
    /**
     * Not used for ETPlot.
     */
    @Override
    protected void saveValue() 
    {
    }

    /**
     * Not used for ETPlot.
     */    
    @Override
    protected void updateValue(Object newValue) {
    }

    /**
     * Removes all objects and links that were added to this instance 
     * of ETPlot.
     */
    @Override
    public void terminate() 
    {
        LOG.log(Level.INFO, "Terminating ETPlot");
        
        if (dataSource != null)
        {
            // Listeners are removed before the buttons and scroll bar are nulled, so no later callback
            // reaches a null control.
            device.removeCommunicatorListener(m_onlineObserver);
            
            // Unhooked from the chart before the data source is terminated, so the chart no longer
            // reads from it.
            chart.getDataView(0).setDataSource(null);
            dataSource.removeETPlotDataSourceListener(m_scrollHelper);
            
            dataSource.terminate();
            dataSource =null;
        }
        
        // release references to the control components
        m_zoomInButton = null;
        m_zoomOutButton = null;
        resetButton = null;
        scrollBack = null;
                
        removeAll();
        m_mainPanel = null;
        chart = null;
        super.terminate();    

    }
 
    /**
     * No editing used in Plotter EditElement.
     */
    @Override
    public void enableEditElement(boolean state) {
    }

    /**
     * createControlPanel
     *
     * @return JScrollBar
     */
    protected JScrollBar createControlPanel()
    {
        LOG.log(Level.INFO,"create new controlPanel");
        
        m_controlPanel = new JPanel();
        m_controlPanel.setLayout(new BorderLayout());  

        JPanel l_scrollPanel = new JPanel();
        l_scrollPanel.setLayout(new BorderLayout());
        scrollBack  = new JScrollBar();
        scrollBack.setOrientation(JScrollBar.HORIZONTAL);
        scrollBack.setAutoscrolls(true);
        // Stays disabled until the data source reports that scrolling has started.
        scrollBack.setEnabled(false);
        m_controlPanel.add(scrollBack, BorderLayout.NORTH);
        
        
        m_zoomInButton = new JButton();
        m_zoomInButton.setText(FrontendResources.getText(ZOOM_IN));
        m_zoomInButton.setEnabled(true);
        
        resetButton = new JButton();
        resetButton.setText(FrontendResources.getText(ZOOM_STOP));
        resetButton.setEnabled(true);
        
        m_zoomOutButton = new JButton();
        m_zoomOutButton.setText(FrontendResources.getText(ZOOM_OUT));
        m_zoomOutButton.setEnabled(true);
        // Focus events from the buttons are forwarded to this element's own focus listeners
        // through focusGained and focusLost.
        m_zoomInButton.addFocusListener(this);
        resetButton.addFocusListener(this);
        m_zoomOutButton.addFocusListener(this);

        JPanel l_buttonsPanel = new JPanel();
        l_buttonsPanel.setLayout (new FlowLayout());
        l_buttonsPanel.setAlignmentX(0.5f);
        l_buttonsPanel.add(m_zoomInButton);
        l_buttonsPanel.add(resetButton);
        l_buttonsPanel.add(m_zoomOutButton);
        m_controlPanel.add(l_buttonsPanel, BorderLayout.SOUTH);
        m_mainPanel.add(m_controlPanel, BorderLayout.SOUTH );
              
        // add listeners
        m_zoomInButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                // Halving is clamped to MIN_WINDOWSIZE by the data source. From 10000 ms, one
                // click gives 5000 ms and further clicks keep it at 5000 ms.
                dataSource.setWindowSize(dataSource.getWindowSize()/2);
            }
        });
        m_zoomOutButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                // The data source ignores this when both the current and the doubled window exceed
                // the buffered data range.
                dataSource.setWindowSize(dataSource.getWindowSize()*2);
            }
        });

        resetButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                // Toggles between live updating and scrolling. While scrolling, the button shows
                // the text that resumes live updates.
                boolean l_bNewState = !dataSource.isScrolling();
                dataSource.setScrolling(l_bNewState);
                
                String l_strButtonText = l_bNewState ? FrontendResources.getText(ZOOM_START) : FrontendResources.getText(ZOOM_STOP) ;
                resetButton.setText(l_strButtonText);
            }
        });
 
        scrollBack.addAdjustmentListener(m_scrollHelper);

        return scrollBack;
    }

    /**
     * Not used for ETPlot.
     */
    @Override
    public void addActionListener(ActionListener e) {    
    }
    
    /**
     * @see de.galrivio.sopas.framework.frontend.devicepage.ETEditElement#getGridSize()
     */
    @Override
    public Dimension getGridSize() {
        return GRID_SIZE;
    }
    
    private void realizeComponent(Component component) {				
		// The hidden frame is created once and reused for later snapshots.
		if (m_realisationFrame == null) {
			m_realisationFrame = new JFrame();
			// addNotify makes the frame displayable without showing it, so the chart inside can be
			// rendered offscreen.
			m_realisationFrame.addNotify();										
			m_realisationFrame.getContentPane().setLayout(new GridLayout(1,1));
		}
		
		m_realisationFrame.getContentPane().add(component); 
	}
    
    @Override
    public void focusGained(FocusEvent e) 
    {
        notifyAllFocusListenersFocusGained(e);
    }

    @Override
    public void focusLost(FocusEvent e) 
    {
        notifyAllFocusListenersFocusLost(e);
    }

    private class OnlineObserver extends CommunicatorListenerAdapter{
		/**
		 * Called whenever the device's online state changes, until terminate removes this
		 * observer.
		 */
		public void onlineStateChanged(Object src, boolean isOnline){
			// if the device is offline, disable all buttons
            m_zoomInButton.setEnabled(isOnline);
            m_zoomOutButton.setEnabled(isOnline);
            resetButton.setEnabled(isOnline);  		    
		}
		

	}
}
