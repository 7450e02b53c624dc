package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.control.api.DAControlPolicyListener;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.strategy.StrategyFactory;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Color;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * LEDBitView is a passive control supposed to display logical values, that is a status. It paints an LED in the given color
 * according to the given properties. If the variable is true, the control shall be displayed as lit (LED_'COLOR'_'SIZE'). If the variable is false, the
 * control shall be displayed as unlit (LED_OFF_'SIZE').
 * <ul>
 * <li> <b>Color: </b> {@code String} mandatory property. Defines the color of the LED.
 * <li> <b>LEDSize: </b> {@code String} optional property. Defines the size of the LED (px). Default size is 16px.
 * <li> <b>ChangeTextColor: </b> {@code boolean} optional property. If the value is true, the foreground color of the label will be changed. Default value is "false".
 * </ul>
 * LEDBitView will be
 * <ul>
 * <li> enabled over policy.
 * </ul>
 */
public final class LEDBitView extends PassiveControl {
    
    /**
     * Class logger.
     */
    private static final Logger LOG = Logger.getLogger(LEDBitView.class.getName());
    
    /**
     * Resource driver for this class.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(LEDBitView.class);
    
    /**
     * Name of the property to store the control color.
     */
    static final String PROP_COLOR = "Color";
    
    /**
     * Name of the property to change the text color.
     */
    static final String PROP_CHANGE_TEXT_COLOR = "ChangeTextColor";
    
    /**
     * Name of the property for the size of the LED component.
     */
    static final String PROP_LED_SIZE = "LEDSize";
    
    /**
     * Color of the control.
     */
    private String m_colorName = null;
    
    /**
     * Value of the property, that controls changing the text color. If value is true,
     * the foreground color of the label is changed.
     */
    private String m_changeTextColor = null;
    
    /**
     * {@code ImageIcon} representing the LED in glowing state.
     */
    private ImageIcon m_ledOn = null;
    
    /**
     * Name of {@code m_ledOn}
     */
    private String m_nameOn = null;
    
    /**
     * {@code ImageIcon} representing the LED in off state.
     */
    private ImageIcon m_ledOff = null;
    
    /**
     * Name of {@code m_ledOff}
     */
    private String m_nameOff = null; 
    
    /** 
     * This variable is used to store the value of the LED size.
     */
    private String m_ledSize = null;
    
    /**
     * Main component returned by createMainComponent() (LED).
     */
    private JLabel m_main;

    /**
     * Label returned by createLabelComponent().
     */
    private JLabel m_label;
    
    /**
     * Model listener to changes in the control conditions.
     */
    private final DAControlPolicyListener m_ledBitViewConditionListener;
    
    /**
     * Creates an instance.
     */
    public LEDBitView() {
        m_ledBitViewConditionListener = new LEDBitViewConditionListener();
    }

    /**
     * Creates an instance with an {@code ControlExceptionHandler} and
     * an {@code StrategyFactory}.
     * @param errorHandler the {@code ControlExceptionHandler}.
     * @param strategyFactory the {@code StrategyFactory}.
     */
    public LEDBitView(IControlExceptionHandler errorHandler, StrategyFactory strategyFactory) {
        super(errorHandler, strategyFactory);
        m_ledBitViewConditionListener = new LEDBitViewConditionListener();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void initializeControl() {
        // Color is mandatory because it names the lit icon; initialization stops here without it.
        m_colorName = getContext().getConfiguration().getProperties().get(PROP_COLOR);
        
        if (m_colorName == null) {
            LOG.log(Level.SEVERE, "Mandatory property color not specified.");
            m_errorHandler.logException(this, getContext(), 
                "Mandatory property color not specified.");
            throw new IllegalArgumentException("Mandatory property color not specified.");        
        }
        
        // read value of the changeTextColor property
        m_changeTextColor = getContext().getConfiguration().getProperties().get(PROP_CHANGE_TEXT_COLOR);
        
        // read the value of the ledSize property
        m_ledSize = getContext().getConfiguration().getProperties().get(PROP_LED_SIZE);

        // An empty LEDSize is treated like a missing one and falls back to 16. Names are built
        // from the upper-cased color and the size, e.g. Color "green" with LEDSize "24" gives
        // LED_GREEN_24 and LED_OFF_24.
        if (m_ledSize != null && !m_ledSize.equals("")) {
            m_nameOn = "LED_" + m_colorName.toUpperCase() + "_" + m_ledSize;
            m_ledOn = new ImageIcon(RES.getImage(m_nameOn));
            m_nameOff = "LED_OFF_" + m_ledSize;
            m_ledOff = new ImageIcon(RES.getImage(m_nameOff));

        } else { // use default value
            
            // Default 16px icons: Color "red" gives LED_RED_16 and LED_OFF_16.
            m_nameOn = "LED_" + m_colorName.toUpperCase() + "_16";
            m_ledOn = new ImageIcon(RES.getImage(m_nameOn));
            m_nameOff = "LED_OFF_16";
            m_ledOff = new ImageIcon(RES.getImage(m_nameOff));            
            
        }
        
        // Icons, names and m_changeTextColor are set first, so they exist whenever
        // createMainComponent and createLabelComponent run.
        super.initializeControl();
    }
    
    /**
     * Creates the label component of the decorator.
     * @return the configured label component
     */
    @Override
    protected JLabel createLabelComponent() {
        // setup decorator label
        m_label = super.createLabelComponent();
        
        // set the label's font color to black as default color
        if (Boolean.parseBoolean(m_changeTextColor)) { // change text color
            // Boolean.parseBoolean yields true only for "true" in any letter case. A missing or
            // other value leaves the label's default foreground.
            m_label.setForeground(Color.BLACK);
        }
        
        return m_label;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected JComponent createMainComponent() {
        
        m_main = new JLabel();
        // The LED starts unlit until the first update. The component name always matches the
        // resource name of the shown icon.
        m_main.setIcon(m_ledOff);
        m_main.setName(m_nameOff);
        
        return m_main;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(IDANode value) {
     
        try {
            // If the node is not boolean, getBoolean throws before anything changes. The LED keeps
            // its previous state and the error is only logged.
            m_main.setIcon(value.getBoolean() ? m_ledOn : m_ledOff);
            m_main.setName(value.getBoolean() ? m_nameOn : m_nameOff);
            
            // change the text color of the label depending on value if the change text color property is true
            if (Boolean.parseBoolean(m_changeTextColor)) { // change text color
                // Lit shows the text in the LED's color and unlit resets it to black. This runs
                // only when ChangeTextColor is true.
                m_label.setForeground(value.getBoolean() ? SwingUtil.getColorObjectFromColorName(m_colorName) : Color.BLACK);
            }
               
        } catch (DAInvalidTypeException e) {
            LOG.log(Level.SEVERE, "Variable is not of type boolean");
            m_errorHandler.logException(this, getContext(), getName(), "Variable is not of type boolean", e);
        }
       
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkType(IDANode value) {
        // Only boolean nodes are accepted, matching update's use of getBoolean.
        return value.isBoolean();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected String getPrintValue() {
        // Returns null when the last node is not boolean; otherwise the localized true or false
        // text.
        String l_printValue = null;
        if (m_previousNode.isBoolean()) {
            try {
                if (m_previousNode.getBoolean()) {
                    l_printValue = RES.getString("Print.Boolean.True");
                } else {
                    l_printValue = RES.getString("Print.Boolean.False");
                }
            } catch (DAInvalidTypeException e) {
                // The type was checked just above, so this exception is not expected. It is
                // rethrown unchecked instead of printing a value.
                throw new RuntimeException("Internal Error: caught DAInvalidTypeException "
                    + "although we checked the type in advance.");
            }
        }
        
        return l_printValue;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected DAControlPolicyListener getControlPolicyListener() {
        return m_ledBitViewConditionListener;
    }

    /**
     * Listener for the changes in the control policy conditions.
     */
    private class LEDBitViewConditionListener extends DAControlPolicyListener {

        /**
         * {@inheritDoc}
         */
        public void visibleChanged(final boolean isVisible) {
            // Only visibility is handled in this listener.
            SwingUtil.invokeThreadSafeDontWait(new Runnable() {
                @Override
                public void run() {
                    getComponent().setVisible(isVisible);                                    
                }
            });
        }
    }

}
