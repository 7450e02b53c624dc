package de.galrivio.sopas.standardcontrols.ytplotter;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.DAUnit;
import de.galrivio.sopas.control.api.DAUnitSelectorListener;
import de.galrivio.sopas.control.api.IDAUnitSelector;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.standardcontrols.UnitComboBox;
import de.galrivio.sopas.standardcontrols.common.ControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.common.PrintUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * YTPlotter.
 */
@SuppressWarnings("serial")
public final class YTPlotter extends DAControl {

    private final static Logger LOG = Logger.getLogger(YTPlotter.class.getName());
    protected final IControlExceptionHandler m_errorHandler;

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(YTPlotter.class);


    /** Id of the property in the XML which refers to the plotted variable. */
    protected static final String PROP_VARIABLE_REF = "VariableRef";

    /** This optional property is used to refer to a specific variable's member.*/
    static final String PROP_MEMBER_PATH = "MemberPath";

    /** front end Einheit */
    protected static final String PROP_FRONT_END_UNIT = "FrontendUnit";

    /** This optional property is used to adjust the height of the control*/
    static final String PROP_PANEL_HEIGHT = "PanelHeight";

    /** This optional property is used to adjust the width of the control*/
    static final String PROP_PANEL_WIDTH = "PanelWidth";

    /** This property is adjusting the recording depth of the history. */
    static final String PROP_XSCALE_MAX_VALUE = "RecordingDepth";

    /** This property is adjusting the amount values used to calculate an average. */
    static final String PROP_AVERAGING_VALUE = "AveragingValue";

    /** This property is adjusting the minimum height of the Y axis. */
    static final String PROP_MIN_YAXIS_RANGE = "MinYAxisRange";
    /** Auto or manual y scale calculation */
    static final String PROP_MODE = "Mode";
    /** Mode for auto y scale calculation */
    static final String MODE_AUTOMATIC = "AUTOMATIC";
    /** Mode for manual y scale calculation */
    static final String MODE_MANUALLY = "MANUALLY";
    /** offset left */
    static final int LEFT_OFFSET = 50;
    /** offset right */
    static final int RIGHT_OFFSET = 150;
    /** offset top */
    static final int TOP_OFFSET = 50;
    /** offset bottom */
    static final int BOTTOM_OFFSET = 50;
    /** slider */
    private JSlider m_slider = null;

    /** The possible recording depth values for the x scale*/
    private static final int[] XSCALE_VALUES =  {2000, 5000, 10000, 30000, 60000, 120000};

    /** The localized captions which are shown in the combo box for selecting x scale values */
    private static final String[] XSCALE_CAPTIONS = {
        RES.getString("YTPlotter.XScale.Value_2000"),
        RES.getString("YTPlotter.XScale.Value_5000"),
        RES.getString("YTPlotter.XScale.Value_10000"),
        RES.getString("YTPlotter.XScale.Value_30000"),
        RES.getString("YTPlotter.XScale.Value_60000"),
        RES.getString("YTPlotter.XScale.Value_120000")
    };

    /** The X-Scale value used to initialize the plotter */
    private static final int XSCALE_INITIAL_VALUE = 5000;

    /** How often is the history of values cleaned up? */
    private static final int CLEANUP_INTERVAL = 2000;

    /** How often is the plotter updated? */
    private static final int REPAINT_INTERVAL = 200;

    /**
     * Together with Y_MAX_DEFAULT this gives the widest spinner bounds and the y range used before
     * the first autoscale.
     */
    static final double Y_MIN_DEFAULT = -2147483647;

    static final double Y_MAX_DEFAULT = 2147483647;
    /** step for y scroll*/
    static final double Y_STEP = 10;
    /** Combo box for x scale selection  */
    @SuppressWarnings("rawtypes")
    private JComboBox m_cmbXScale;
    /** Button for starting the y auto scale mechanism. */
    private JButton m_btnYAutoScale;

    /** Spinner for the minimum y scale value. */
    private JSpinner m_spnYMinValue;

    /** Spinner for the maximum y scale value. */
    private JSpinner m_spnYMaxValue;

    /** This checkbox is needed to select whether the value of the plotterpanel should be averaged or not */
    private JCheckBox m_ckbx;

    /** Model to store values, configuration etc. */
    private Model m_model;


    /** This member holds a reference to the variable which is plotted */
    private IDAVariable m_variable;


    /**
     * Timer to schedule cleanup and repaint tasks
     */
    private Timer m_timer;

    /**
     * This optional is used to refer to a specific variable's member.
     */
    private String m_memberPath = null;

    /** Listener used to get values from the variable */
    private VarListener m_varListener;

    /**
     * Null means no refresh instruction is added to or removed from the variable.
     */
    private DARefreshInstruction m_refreshInstruction;

    protected String m_updatingMode = null;

    protected String m_updatingInterval = null;

    static final String PROP_UPDATING_MODE = "UpdatingMode";

    static final String PROP_UPDATING_INTERVAL = "UpdatingInterval";

    /**
     * the unit component.
     */
    private JComponent m_unit;

    /**
     * Set by getFrontendUnit in initializeVariables and read later by createUnitComponent.
     */
    private String m_frontEndUnit = null;

    private UnitComboBox m_unitCombobox = null;

    private JComponent m_unitComponent = null;

    private YTPlotterUnitSelectorListener m_unitSelectorListener;

    /**
     * constructor
     */
    public YTPlotter() {
        super();
        m_errorHandler = ControlExceptionHandler.instance();
    }

    /**
     * constructor
     * @param errorHandler error handler to display exceptions
     */
    public YTPlotter(final IControlExceptionHandler errorHandler) {
        super();
        m_errorHandler = errorHandler;
    }

    /** The main panel. */
    private JPanel m_panel;
    /** panel for first channel */
    private ChannelPanel m_channelPanelA;

    /** PlotterPanel on which all paint things are done */
    private JPanel m_plotterPanel;

    /**
     * The only one relevant for this control.
     *
     * @return the component
     * @see de.galrivio.sopas.control.api.DAControl#getComponent()
     */
    @Override
    public JComponent getComponent() {
        return m_panel;
    }



    /**
     * Called after the construction and setting of configuration.
     * You should load the configurable values here.
     * <br>
     * @see de.galrivio.sopas.control.api.DAControl#initializeVariables()
     */
    @Override
    protected void initializeVariables() {
        super.initializeVariables();
        // The model has to exist before initializeControl, which reads all of its properties from
        // it.
        m_model = new Model();
        Map<String, String> l_properties = this.getContext().getConfiguration().getProperties();
        m_model.setProperties(l_properties);
        DAUnit l_unit = getFrontendUnit(l_properties);
        if (l_unit != null) {
            m_model.setUnit(l_unit);
        }
        m_variable = getContext().getDevice().getVariable(m_model.getProperty(PROP_VARIABLE_REF));
        m_varListener = new VarListener();
        // set up refresh instruction
        m_updatingMode = l_properties.get(PROP_UPDATING_MODE);
        // A refresh instruction is only configured when both the mode property and the variable
        // exist; otherwise m_refreshInstruction stays null.
        if ((m_updatingMode != null) && (m_variable != null)) {
            // The mode names are compared case-insensitively.
            if (m_updatingMode.equalsIgnoreCase("Event")) {
                //set Refresh Instruction for the variable to event
                m_refreshInstruction = DARefreshInstruction.EVENT;
                try {
                    //set the event Instruction to the Variable
                    m_variable.addRefreshInstruction(m_refreshInstruction);
                    LOG.log(Level.FINEST, "Updating mode is set to Event.");
                } catch (DAInvalidTypeException e) {
                    // Clearing the instruction makes startUpdate and stopUpdate skip it.
                    m_refreshInstruction = null;
                    LOG.log(Level.SEVERE, "Attribute is invalid.");
                    m_errorHandler.logException(this, getContext(), "Attribute is invalid.", e);
                }
            } else if (m_updatingMode.equalsIgnoreCase("Timer")) {
                m_updatingInterval = l_properties.get(PROP_UPDATING_INTERVAL);
                if (m_updatingInterval == null) {
                    LOG.log(Level.SEVERE, "Updating mode Timer is set without specifying any Interval.");
                    m_refreshInstruction = null;
                    m_errorHandler.logException(this, getContext(), "Updating mode Timer is set without specifying any Interval.");
                    throw new IllegalArgumentException(
                        "Updating mode Timer is set without specifying any Interval.");
                } else {
                    // A non-numeric UpdatingInterval throws NumberFormatException here, which is
                    // not caught in this method.
                    int l_interval = Integer.valueOf(m_updatingInterval);
                    m_refreshInstruction = DARefreshInstruction.getCyclicInstance(l_interval);
                    try {
                        //set the cyclic Instruction to the Variable
                        m_variable.addRefreshInstruction(m_refreshInstruction);
                        LOG.log(Level.FINEST, "Updating mode is set to Timer.");
                    } catch (DAInvalidTypeException e) {
                        LOG.log(Level.SEVERE, "Attribute is invalid.");
                        m_refreshInstruction = null;
                        m_errorHandler.logException(this, getContext(), "Attribute is invalid.", e);
                    }
                }
            } else {
                LOG.log(Level.SEVERE, "No updating mode has been specified.");
                m_refreshInstruction = null;
                m_errorHandler.logException(this, getContext(), "No updating mode has been specified.");
                throw new IllegalArgumentException("No updating mode has been specified.");
            }
        }
        m_memberPath = extractMemberPath(l_properties);
    }

    /**
     * extract Member Path
     * @param properties from xml.
     * @return memberPath
     */
    private String extractMemberPath(final Map<String, String> properties) {
        String l_memberPath = properties.get(PROP_MEMBER_PATH);
        if (l_memberPath != null) {
            // Turns a dotted, indexed path into a slash path without brackets, e.g.
            // "Data.Values[3]" becomes "Data/Values3".
            l_memberPath = l_memberPath.replace('.', '/');
            l_memberPath = l_memberPath.replace("[", "");
            l_memberPath = l_memberPath.replace("]", "");
        }
        return l_memberPath;
    }
    /**
     * Returns the panel dimensions.
     * @param properties the xml properties
     * @return the panel dimensions
     */
    private Dimension getPanelDimensions(final Map<String, String> properties) {
        Dimension l_panelDimensions = null;
        try {
            Integer l_width = getIntProperty(properties, PROP_PANEL_WIDTH);
            Integer l_height = getIntProperty(properties, PROP_PANEL_HEIGHT);
            //Check for ill parameter combinations
            if (!((l_height == null) || (l_height <= 0) || (l_width == null) || (l_width <= 0))) {
                l_panelDimensions = new Dimension(l_width.intValue(), l_height.intValue());
            }
        } catch (NumberFormatException e) {
            //intentionally left empty
        }
        return l_panelDimensions;
    }

    /**
     * This method returns back the Unit which will be used in front-end.
     *
     * @param properties the xml properties
     * @return the front end unit, null if no unit is configured
     */
    private DAUnit getFrontendUnit(final Map<String, String> properties) {
        m_frontEndUnit = properties.get(PROP_FRONT_END_UNIT);
        if (m_frontEndUnit == null) {
            return null;
        }
        // May return null; initializeVariables only sets the model unit when a unit is found.
        return getContext().getUnit(m_frontEndUnit);
    }

    /**
     *
     * @param properties the xml properties
     * @param key the property key
     * @return the property value
     */
    private static Integer getIntProperty(final Map<String, String> properties, final String key) {
        String l_strVal = properties.get(key);
        // A non-numeric value throws NumberFormatException; getPanelDimensions catches it and
        // returns null.
        return l_strVal != null ? Integer.valueOf(Integer.parseInt(l_strVal)) : null;
    }

    /**
     * Starts initializing the control
     *
     */
    @Override
    protected void initializeControl() {
        super.initializeControl();
        try {
            long l_xScaleMax = m_model.getIntProperty(PROP_XSCALE_MAX_VALUE);
            // A non-positive depth is turned into a NumberFormatException so that one catch
            // reports malformed and out-of-range values the same way.
            if (l_xScaleMax <= 0) {
                LOG.log(Level.SEVERE, "RecordingDepth must be > 0");
                throw new NumberFormatException();
            }
            m_model.setXScaleMax(l_xScaleMax);
        } catch (NumberFormatException e1) {
            LOG.log(Level.SEVERE, "Wrong value of property has been specified.");
            m_errorHandler.logException(this, getContext(), "Wrong value of property has been specified.");
            throw new IllegalArgumentException("Wrong value of property has been specified.");
        }
        try {
            int l_averagingValue = m_model.getIntProperty(PROP_AVERAGING_VALUE);
            m_model.setAveragingValue(l_averagingValue);
        } catch (NumberFormatException e1) {
            LOG.log(Level.SEVERE, "Wrong value of property has been specified.");
            m_errorHandler.logException(this, getContext(), "Wrong value of property has been specified.");
            throw new IllegalArgumentException("Wrong value of property has been specified.");
        }
        try {
            int l_minYAxisRange = m_model.getIntProperty(PROP_MIN_YAXIS_RANGE);
            // Zero is accepted as a minimum y range; only negative values are rejected.
            if (l_minYAxisRange < 0) {
                LOG.log(Level.SEVERE, "MinYAxisRange must be >= 0");
                throw new NumberFormatException();
            }
            m_model.setMinYAxisRange(l_minYAxisRange);
        } catch (NumberFormatException e1) {
            LOG.log(Level.SEVERE, "Wrong value of property has been specified.");
            m_errorHandler.logException(this, getContext(), "Wrong value of property has been specified.");
            throw new IllegalArgumentException("Wrong value of property has been specified.");
        }
        // a possible panel size may be specified via configuration
        Dimension l_panelDimensions = getPanelDimensions(this.getContext().getConfiguration().getProperties());
        //use default dimensions if no configuration is available
        if (l_panelDimensions == null) {
            l_panelDimensions = new Dimension(400, 250);
        }
        String l_mode = m_model.getProperty(PROP_MODE);
        // A missing or empty Mode falls back to AUTOMATIC. Any other value than the two known
        // modes aborts initialization.
        if ((l_mode == null) || ("".equals(l_mode))) {
            LOG.log(Level.INFO, "Mode is empty. Set Mode=AUTOMATIC");
            l_mode = MODE_AUTOMATIC;

        } else if ((!MODE_AUTOMATIC.equals(l_mode)) && (!MODE_MANUALLY.equals(l_mode))) {
            LOG.log(Level.SEVERE, "Wrong value of property has been specified.");
            m_errorHandler.logException(this, getContext(), "Wrong value of property has been specified.");
            throw new IllegalArgumentException("Wrong value of property has been specified.");
        }

        m_panel = new JPanel(new BorderLayout());

        //Panel for channel A
        m_channelPanelA = new ChannelPanel(m_model, 0, "A");

        //Control panel is on the south side and aligns its content in three rows
        final JPanel l_controlPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();

        // first row contains the slider, the x scale combobox and optionally the unit selection
        JPanel l_rowOne = new JPanel(new FlowLayout());

        int l_depth = 0;
        try {
            l_depth = m_model.getIntProperty(PROP_XSCALE_MAX_VALUE);
        } catch (NumberFormatException e) {
            LOG.log(Level.SEVERE, "Wrong value of property has been specified.");
            m_errorHandler.logException(this, getContext(), "Wrong value of property has been specified.");
            throw new IllegalArgumentException("Wrong value of property has been specified.");
        }
        // RecordingDepth is in milliseconds while the slider works in whole seconds back from now.
        // For example, 30000 gives a minimum of -30, so the slider spans -30..0. Integer division
        // truncates toward zero, so 2500 gives -2.
        int l_min = l_depth / (-1 * 1000);
        int l_max = 0;
        
        m_slider = new JSlider();
        m_slider.setOrientation(SwingConstants.HORIZONTAL);
        m_slider.setMinimum(l_min);
        m_slider.setMaximum(l_max);
        m_slider.setValue(l_max);
        
        m_slider.setAutoscrolls(true);
        m_slider.setEnabled(true);
        
        // Tick spacings are in seconds, as are the slider values.
        m_slider.setMajorTickSpacing(40);
        m_slider.setMinorTickSpacing(5);
        m_slider.setPaintTicks(true);
        m_slider.setPaintLabels(true);
        
        // The slider width leaves room for the plot offsets, e.g. 400 - 50 - 150 = 200 pixels,
        // with a height of 50.
        m_slider.setPreferredSize(new Dimension((l_panelDimensions.width - LEFT_OFFSET - RIGHT_OFFSET), BOTTOM_OFFSET));
        m_slider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                // Reacts only once the user releases the knob, so values are not reloaded for
                // every intermediate position during a drag.
                if (!m_slider.getValueIsAdjusting()) {
                    int l_seconds = Integer.valueOf(m_slider.getValue()).intValue();
                    // Converts the slider's seconds back to milliseconds, e.g. -12 becomes -12000,
                    // before the model reloads values for that position.
                    m_model.setSliderValue(l_seconds * 1000);
                    m_model.loadValuesAccordingToSlider();
                }
            }
            
        });
        c.gridx = 1;
        c.gridy = 0;
        l_rowOne.add(m_slider);
        
        JPanel l_pnlXScale = new JPanel();
        m_cmbXScale = new JComboBox(XSCALE_CAPTIONS);
        m_cmbXScale.addActionListener(new XScaleListener());
        l_pnlXScale.add(new JLabel(RES.getString("YTPlotter.XScale.Caption")));
        l_pnlXScale.add(m_cmbXScale);

        // Only the last gridx and gridy set before adding the first row apply, so it goes to
        // column 0, row 0.
        c.gridx = 0;
        c.gridy = 0;
        l_rowOne.add(l_pnlXScale);

        JPanel l_pnlUnit = new JPanel();
        
        m_unit = createUnitComponent();
        if (m_unit != null){
            l_pnlUnit.add(m_unit);
            l_rowOne.add(l_pnlUnit);
        }
        l_controlPanel.add(l_rowOne, c);
        
        // spinner models for the minimum and maximum y values
        c.gridwidth = 1;
        // Both spinners start at 0 with a step of 10 inside the default y bounds.
        final SpinnerNumberModel l_yMinModel =
            new SpinnerNumberModel(0, Y_MIN_DEFAULT, Y_MAX_DEFAULT, Y_STEP);
        final SpinnerNumberModel l_yMaxModel =
            new SpinnerNumberModel(0,  Y_MIN_DEFAULT, Y_MAX_DEFAULT, Y_STEP);
        l_yMinModel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                m_model.setYMinValue(((Number) l_yMinModel.getValue()).doubleValue());
            }
        });
        l_yMaxModel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
               m_model.setYMaxValue(((Number) l_yMaxModel.getValue()).doubleValue());
            }
        });
        m_spnYMinValue = new JSpinner(l_yMinModel);
        m_spnYMaxValue = new JSpinner(l_yMaxModel);
            

        // The spinners are always created because the initial scale task writes to them, but they
        // are only shown in MANUALLY mode.
        if (MODE_MANUALLY.equals(l_mode)) {
            // the second row consists of the minimum and maximum display value and the auto button.
            JPanel l_rowTwo = new JPanel(new FlowLayout());
            l_rowTwo.add(new JLabel(RES.getString("YTPlotter.YScale.Min")));
            l_rowTwo.add(m_spnYMinValue);
            l_rowTwo.add(new JLabel(RES.getString("YTPlotter.YScale.Max")));
            l_rowTwo.add(m_spnYMaxValue);
            m_btnYAutoScale = new JButton(RES.getString("YTPlotter.YScale.Auto"));
            m_btnYAutoScale.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    // Setting the spinner models fires their change listeners, which write the
                    // same limits back into the model.
                    m_model.autoScaleYValues(System.currentTimeMillis());
                    l_yMinModel.setValue(m_model.getYMinValue());
                    l_yMaxModel.setValue(m_model.getYMaxValue());
                }
            });

            l_rowTwo.add(m_btnYAutoScale);
            c.gridx = 0;
            c.gridy = 1;
            l_controlPanel.add(l_rowTwo, c);
        }

        // The averaging row and setAveraging(true) happen only for a positive AveragingValue. Zero
        // or negative leaves averaging unset here.
        if (m_model.getAveragingValue() > 0) {
            m_model.setAveraging(true);
            //a third row becomes necessary if averaging should be performed
            JPanel l_rowThree = new JPanel(new FlowLayout());

            // Whether the plotter should display averaged values or not is configured via a checkbox
            m_ckbx = new JCheckBox();
            m_ckbx.setText(RES.getString("YTPlotter.Averaging.Label"));
            m_ckbx.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    m_model.setAveraging(m_ckbx.isSelected());
                }
            });
            // A programmatic setSelected does not fire the ActionListener, which is why averaging
            // was switched on explicitly above.
            m_ckbx.setSelected(true);
            l_rowThree.add(m_ckbx);

            c.gridx = 0;
            c.gridy = 2;
            l_controlPanel.add(l_rowThree, c);
        }


        m_panel.add(l_controlPanel, BorderLayout.SOUTH);

        m_plotterPanel = new SwingPlotterPanel(m_model);
        m_plotterPanel.setPreferredSize(l_panelDimensions);

        m_panel.add(m_plotterPanel, BorderLayout.CENTER);

        m_channelPanelA.initialize(m_model);

        // Starts with a 5000 ms history no matter what RecordingDepth is.
        m_model.setHistoryDepth(XSCALE_INITIAL_VALUE);
        
        //Start up the plotter
        startUpdate();

        //Select the initial value of the x scale combo box
        for (int i = 0; i < XSCALE_VALUES.length; i++) {
            // Selects the combo entry matching the starting depth. XSCALE_INITIAL_VALUE must be
            // one of XSCALE_VALUES or this loop selects nothing.
            if (XSCALE_VALUES[i] == m_model.getHistoryDepth()) {
                m_cmbXScale.setSelectedIndex(i);
            }
        }

        //As we don't have any measurement values for the y scale when we're started
        //the y scale is calculated only after some loops
        TimerTask l_initialScaleTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread must not touch the spinners, so the work is handed to the event
                // dispatch thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        m_model.autoScaleYValues(System.currentTimeMillis());
                        m_spnYMinValue.setValue(m_model.getYMinValue());
                        m_spnYMaxValue.setValue(m_model.getYMaxValue());
                    }
                });
            }
        };
        // Runs the first y autoscale after two repaint intervals (400 ms), once some values have
        // arrived. m_timer exists here only because startUpdate has already run.
        m_timer.schedule(l_initialScaleTask, 2 * REPAINT_INTERVAL);

        // Sets the full range right after scheduling. The scheduled task overwrites these limits
        // through the spinners once it runs.
        m_model.setYMinValue(Y_MIN_DEFAULT);
        m_model.setYMaxValue(Y_MAX_DEFAULT);
    }



    /**
     * Unregister listeners and release references such that GC can do its job.
     *
     * @see de.galrivio.sopas.control.api.DAControl#terminateControl()
     */
    @Override
    protected void terminateControl() {
        // stopUpdate still uses m_varListener and m_refreshInstruction, so it must run before they
        // are nulled below.
        m_channelPanelA.terminate();
        m_model.clear();
        stopUpdate();
        if (m_unitSelectorListener != null) {
            getContext().getUnitSelector(m_frontEndUnit).removeUnitSelectorListener(m_unitSelectorListener);
        }
        m_varListener = null;
        m_refreshInstruction = null;
        super.terminateControl();
    }

    /**
    *
    * @see de.galrivio.sopas.control.api.DAControl#terminateVariables()
    */
    @Override
   protected void terminateVariables() {
       m_variable = null;
       super.terminateVariables();
   }

    /**
     *
     * @see de.galrivio.sopas.control.api.DAControl#buildPrintOutput(java.lang.StringBuffer, java.util.List)
     */
    public void buildPrintOutput(final StringBuffer outBuffer, final List<Image> images) {
        // Prints at the preferred size rather than the on-screen size, into an image without
        // alpha.
        Dimension l_dim = m_plotterPanel.getPreferredSize();
        BufferedImage l_image = new BufferedImage(l_dim.width, l_dim.height, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.paintComponent(l_image.createGraphics(), m_plotterPanel, getComponent(), 0, 0, l_dim.width,
            l_dim.height);
        PrintUtil.buildImageContrib(outBuffer, images, l_image);
    }

    /**
     * Schedules tasks for updating the plotter and starts listening to the variable to be plotted.
     */
    private void startUpdate() {
        // The null check means a second call starts nothing. The timer is a daemon, so it does not
        // keep the JVM alive.
        if (m_timer == null) {
            try {

                m_timer = new Timer(true);

                // Repaint runs every 200 ms and cleanup every 2000 ms, each first running after
                // one interval.
                m_timer.schedule(new RepaintTask(), REPAINT_INTERVAL, REPAINT_INTERVAL);
                m_timer.schedule(new CleanupTask(), CLEANUP_INTERVAL, CLEANUP_INTERVAL);

                m_variable.addVariableListener(m_varListener);
                if (m_refreshInstruction != null) {
                    //Add Refresh Instruction to the variable if specified
                    m_variable.addRefreshInstruction(m_refreshInstruction);
                }
            } catch (DAInvalidTypeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregisters the tasks for updating the plotter if a stop signal occurs.
     */
    private void stopUpdate() {
        // Does nothing if updates were never started or were already stopped.
        if (m_timer != null) {
            try {
                m_variable.removeVariableListener(m_varListener);
                if (m_refreshInstruction != null) {
                    //Remove Refresh Instruction from the variable if specified
                    m_variable.removeRefreshInstruction(m_refreshInstruction);
                }
                m_timer.cancel();
                m_timer = null;
            } catch (DAInvalidTypeException e) {
                e.printStackTrace();
            }
        }
    }


    /** Listener for the x scale combo box */
    private final class XScaleListener implements ActionListener {
        public void actionPerformed(final ActionEvent e) {
            // The combo index is used directly as an index into XSCALE_VALUES, so it must stay in
            // the same order and length as XSCALE_CAPTIONS.
            m_model.setHistoryDepth(XSCALE_VALUES[m_cmbXScale.getSelectedIndex()]);
            if (MODE_AUTOMATIC.equals(m_model.getProperty(PROP_MODE))) {
                m_model.autoScaleYValues(System.currentTimeMillis());
            }
        }
    }


    /**
     * Task for history cleanup. This task cleans up no longer demanded values from the history.
     */
    private final class CleanupTask extends TimerTask {
        @Override
        public void run() {
            m_model.cleanupHistory(System.currentTimeMillis());
        }
    }



    /**
     * Listener class to listen to variable values, so that the plotter can be filled with values.
     */
    private final class VarListener extends DAVariableListener {
        public void valueChanged(final IDAVariable source, IDANode value) {
            try {
                // The source is matched by name rather than by identity.
                if (source.getName().equals(m_variable.getName())) {
                    if (m_memberPath != null) {
                        // From here on, value refers to the configured member rather than to the
                        // whole variable.
                        value = value.getChild(m_memberPath);
                    }
                    Number l_number = value.getNumber();


                    // The average is taken before the new value set is added.
                    Double l_avg = m_model.calculateAverage();
                    // Index 0 holds the raw value and index 1 the average, both with the same
                    // timestamp.
                    ValueSet l_valueSet = new ValueSet(System.currentTimeMillis(), new Number[] {l_number, l_avg});
                    m_model.addValueSet(l_valueSet);
                    // The variable's physical unit is used only while no unit is set; after the
                    // first one is set this branch is skipped.
                    if (m_model.getUnit() == null) {
                        // without a configured unit, use the physical unit of the variable
                        IDANumberAttributes l_numberAttributes = value.getNumberAttributes();
                        String l_physicalUnit = l_numberAttributes != null ? l_numberAttributes.getPhysicalUnit() : null;
                        if (l_physicalUnit != null) {
                            DAUnit l_unit = createConstantUnit(l_physicalUnit);
                            m_model.setUnit(l_unit);
                        }

                    }
                    if (MODE_AUTOMATIC.equals(m_model.getProperty(PROP_MODE))) {
                        m_model.autoScaleYValues(System.currentTimeMillis());
                    }
                }
            } catch (DAException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Task for repainting the plotter panel.
     */
    private final class RepaintTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread; the repaint is posted to the event dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    m_plotterPanel.repaint();
                }
            });
        }
    }

    /**
     * creates an initial unit
     *
     * @param unitLabel the unit label
     * @return the unit
     */
    private DAUnit createConstantUnit(final String unitLabel) {
        // Identity unit: values pass through unchanged and no number format is supplied.
        return new DAUnit() {
            public String getLabel() {
                return unitLabel;
            }
            public NumberFormat getNumberFormat() {
                return null;
            }
            public Number toDeviceValue(final Number presentationValue) {
                return presentationValue;
            }
            public Number toPresentationValue(final Number deviceValue) {
                return deviceValue;
            }
        };
    }

    JPanel getPlotterPanel() {
        return m_plotterPanel;
    }

    Model getModel() {
        return m_model;
    }

    /**
     * Returns null when no front-end unit is configured, when the unit exists without a selector,
     * or when the selector offers fewer than two units. Throws when neither a selector nor a unit
     * is found. The listener is registered only when a combo box is built.
     */
    private JComponent createUnitComponent() {
        if (m_frontEndUnit != null) {
            if (getContext().getUnitSelector(m_frontEndUnit) == null) {
                if (getContext().getUnit(m_frontEndUnit) != null){
                    return null;
                }
                LOG.log(Level.SEVERE, "No unit has been specified.");
                m_errorHandler.logException(this, getContext(), "No unit has been specified.");
                throw new IllegalArgumentException("No unit has been specified.");
            }
            // The selector is known to be non-null here because of the check above.
            IDAUnitSelector l_unitSelector = getContext().getUnitSelector(m_frontEndUnit);
            if ((l_unitSelector.getAvailableUnits().isEmpty())||(l_unitSelector.getAvailableUnits().
                size() == 1)) {
                return null;
            } 
            m_unitCombobox = new UnitComboBox(l_unitSelector);
            m_unitComponent = m_unitCombobox.createUnitComponent();
            m_unitSelectorListener = new YTPlotterUnitSelectorListener();
            l_unitSelector.addUnitSelectorListener(m_unitSelectorListener);
        }
        return m_unitComponent;
    }



    private final class YTPlotterUnitSelectorListener extends DAUnitSelectorListener {

        public void availableUnitsChanged(final List<DAUnit> units) {
            //do nothing
        }
        public void currentUnitChanged(final DAUnit newCurrentUnit) {
            // A unit change resets the y limits so they match the newly selected unit.
            m_model.resetMinMaxAccordingToUnit();
        }
    }
}
