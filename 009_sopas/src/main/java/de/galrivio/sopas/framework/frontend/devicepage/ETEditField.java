/*
 * Shows one device parameter in an editable text field on a device page, optionally with a spinner
 * and a fixed unit label or unit selector, and writes edited text back to the device. initialize
 * drives the setup: it reads the bean arguments, looks up the parameter, builds a
 * StringParameterHelper that converts between text and value, then sets up the number format,
 * spinner and layout, and shows the current value. An edit is written after focus is lost or the
 * spinner changes: a task posted to the Swing event thread calls saveValue, which writes only when
 * the text differs from previousValue. updateValue rewrites the text from the helper or the raw
 * parameter, and unit changes also trigger it. terminate unhooks the listeners and sets
 * blockedState, so a later focus loss saves nothing.
 */
package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUndoInfo;
import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.common.StringHelper;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.TypeCode;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.paramhelper.IParameterInfo;
import de.galrivio.sopas.framework.core.paramhelper.ParameterInfo;
import de.galrivio.sopas.framework.core.paramhelper.SopasParseException;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.devicepage.paramhelper.StringParameterHelper;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.services.interfaces.IParameterWriter;
import de.galrivio.sopas.framework.frontend.services.sopaset.ParameterWriter;
import de.galrivio.sopas.framework.frontend.unit.config.IUnitConfig;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSelector;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSelectorListener;
import de.galrivio.sopas.uiutils.SwingUtil;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.numberformats.AdjustableBaseFormat;
import de.galrivio.sopas.utils.numberformats.SopasDecimalFormat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * a specific edit element for numbers and texts
 * this element has 1 text field and an optional unit or format
 */

public class ETEditField extends ETEditElement
    implements FocusListener
{
    private static final Logger LOG = Logger.getLogger(ETEditField.class.getName());
	protected final static int TEXT_FILD_WIDTH = 40;
    protected final static int TEXT_FILD_HEIGHT = 20;
    protected final static int LABEL_WIDTH = 150;
    protected final static int LABEL_HEIGHT = 20;
    protected final static int UNIT_WIDTH = 40;
    protected final static int UNIT_HEIGHT = 20;
    
    /**
     * StringProperty: allows to set the number of chars the text field is able to display
     * @value Integer
     */
    public static final String KEY_TEXTFIELD_NUMBER_OF_CHARS = "KEY_TEXTFIELD_NUMBER_OF_CHARS";
    
    /**
     * StringProperty: allows to set the maximum number of decimal digits which
     * can be displayed or stored. Default value is 4.
     * @value Integer
     */
    public static final String KEY_DECIMALDIGITS = "KEY_DECIMALDIGITS";
    
    /**
     * StringProperty: allows to set the base for the display of number parameters.
     * @value {@link AdjustableBaseFormat} predefined integer constant (e.g. DECIMAL, HEXADECIMAL) 
     * or integer value.
     */
    public static final String KEY_NUMBER_BASE = "KEY_NUMBER_BASE";
    
    /**
     * Minimum number of display characters.
     */ 
    protected final static int MIN_NUMBER_OF_CHARS = 5;
    
    /**
     * getGridSize returns this one Dimension object for every instance, so it is shared.
     */
    private static final Dimension GRID_SIZE = new Dimension(3,1);
    /**
     * Created by addUnits only when unit is an IUnitSelector; getXML relies on this when it casts
     * unit after finding this field non-null.
     */
    protected ETUnitComboBox         unitComboBox = null;
    /**
     * Kept so that terminate can remove exactly this listener from the unit selector.
     */
    private IUnitSelectorListener    m_unitSelectorListener = null;
    /**
     * Holds any unit set before initialize; connectToParameter may use it for scalar values and
     * then replaces it with the helper's unit.
     */
    protected IUnit                  unit = null;
    protected Integer                arrayIndex = null;
    /**
     * Null means adjustLayout derives the width from the value; after adjustLayout it is never
     * below MIN_NUMBER_OF_CHARS.
     */
    protected Integer                textFieldNumberOfChars = null;
    protected JLabel                 unitLabel = null;
    protected JTextField             editField = null;
    protected JPanel                 editFieldPanel;
	/**
	 * Location passed to every parameter get, set and property call; an empty string when the
	 * Parameter_Location argument is absent.
	 */
	protected String                 location = null;
    /**
     * Baseline for saveValue: text equal to this is not written. focusGained sets it and each
     * successful write updates it.
     */
    protected String                 previousValue = "0";
    protected String                 unitSelectorName = null;
    /**
     * While true, focusLost schedules no save. saveValue sets it during a write, and terminate
     * sets it for good.
     */
    protected boolean                blockedState = false;
    protected int                    textFieldSize = 0;
    
	/**
	 * The number of decimal digits in the string representation of a Float
	 * ore Double.
	 */
	protected int decimalDigits;
	protected final static int DEFAULT_DECIMALDIGITS = 4;
	
	/**
	 * A single static instance shared by every caller of the two-argument
	 * parseTextToValueOfSameType.
	 */
	private static final NumberFormat DEFAULT_NUMBERFORMAT = new SopasDecimalFormat();	
	
	/**
	 * Null when KEY_NUMBER_BASE is missing or unsupported; initNumberFormat then uses base 10 for
	 * integer values.
	 */
	protected Integer numberBase;
	/**
	 * Stays null for values that are neither valid integer nor valid float types, so formatValue
	 * falls back to toString.
	 */
	protected NumberFormat theNumberFormat;
	
	/**
	 * Null when no parameter was found or the helper constructor rejected its arguments; the code
	 * then reads and writes the parameter directly.
	 */
	protected StringParameterHelper paramHelper = null;
    
	protected JSpinner m_spinner;
	/**
	 * True only when both KEY_USE_SPINNER and KEY_SPINNER_STEP are given and the first parses as
	 * true.
	 */
	protected boolean m_bUseSpinner;
	protected double m_dSpinnerStepSize;
	protected boolean m_bSpinnerModelInUse = false;
    
	/**
	 * Keys of bean arguments read from the arguments map during initialization.
	 */
	private static final String KEY_UNIT_REF = "KEY_UNIT_REF";
	private static final String KEY_FORMAT_REF = "KEY_FORMAT_REF";
	private static final String KEY_TRUE_TEXT_REF = "KEY_TRUE_TEXT_REF";
	private static final String KEY_FALSE_TEXT_REF = "KEY_FALSE_TEXT_REF";
	private static final String KEY_USE_SPINNER = "KEY_USE_SPINNER";
	private static final String KEY_SPINNER_STEP = "KEY_SPINNER_STEP";
	
    /**
     * Constructor
     */
    public ETEditField() {
        super();
        // The widgets are built here so that editField exists before addActionListener or any
        // initialize step uses it.
        createGUIElements();
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.devicepage.IEditElement#getGridSize()
     */
    @Override
    public Dimension getGridSize() {
        return GRID_SIZE;
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.devicepage.ETEditElement#getXML()
     */
    @Override
    public String getXML()
    {
        // Builds, for example, <EditElementContrib><PrintCell><Label>Speed</Label><Value>12.5
        // m/s</Value></PrintCell></EditElementContrib> from the label, the current text and the
        // unit label, with the text escaped for XML.
        StringBuffer l_xmlBuffer = new StringBuffer();
        Object l_objectValue;
        String l_label = getLabel();

		// "break lines" in labels and values, so that the
		// output could be broken into multiple lines.
        l_label = insertZeroWidthSpaces(l_label);
        if(l_label != null) {
            l_xmlBuffer.append("<Label>");
            l_xmlBuffer.append(StringHelper.escapeXML(l_label));
            l_xmlBuffer.append("</Label>");
        }

        String l_value = editField.getText();
        l_value = insertZeroWidthSpaces(l_value);
        l_xmlBuffer.append("<Value>");
        // An empty field still gives a Value element, holding only the unit label if there is one.
        if(l_value != null && l_value.length() > 0) {
            l_xmlBuffer.append(StringHelper.escapeXML(l_value));
        }
        // The unit label comes from the first source that exists: the selector's current unit,
        // then unitLabel, then the plain unit.
        if(unitComboBox != null){
            l_objectValue = ((IUnitSelector)unit).getCurrentUnit().getLabel();
            if(l_objectValue != null)
            {
                l_xmlBuffer.append(new StringBuilder().append(" ").append(StringHelper.escapeXML(l_objectValue.toString())).toString());
            }
            
        } else if(unitLabel != null){
            l_objectValue = unitLabel.getText();
            if(l_objectValue != null)
            {
                l_xmlBuffer.append(new StringBuilder().append(" ").append(StringHelper.escapeXML(l_objectValue.toString())).toString());
            }
            
        } else if(unit != null) {
            l_objectValue = unit.getLabel();
            if(l_objectValue != null)
            {
                l_xmlBuffer.append(new StringBuilder().append(" ").append(StringHelper.escapeXML(l_objectValue.toString())).toString());
            }
        }
        l_xmlBuffer.append("</Value>");

        if(l_xmlBuffer.length() > 0) {
            l_xmlBuffer.insert(0,"<PrintCell>");
            l_xmlBuffer.append("</PrintCell>");

            l_xmlBuffer.insert(0,"<EditElementContrib>");
            l_xmlBuffer.append("</EditElementContrib>");
        }

        return (l_xmlBuffer.toString());
    }

    /**
     * Adds an <code>ActionListener</code>. The <code>ActionListener</code> will
     * receive an <code>ActionEvent</code> if the <code>Enter</code> or <code>Return</code>
     * key has been pressed.
     * @param l the <code>ActionListener</code> that is to be added
     */
    @Override
    public void addActionListener(ActionListener l) {
        // Listeners go on the text field itself, so they fire when Enter is pressed in the field.
        editField.addActionListener(l);
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.devicepage.ETEditElement#enableEditElement(boolean)
     */
    @Override
    public void enableEditElement(boolean p_bEnable)
    {
        if (editField != null) 
        {
            // setEditable rather than setEnabled keeps the text selectable; canWrite also checks
            // isEditable, so a field disabled here is never written.
            editField.setEditable(p_bEnable);
        	editField.setForeground(p_bEnable ? this.activeForeground : this.inactiveForeground);
            editField.setBackground(p_bEnable ? this.activeBackground : this.inactiveBackground);
        }
        
        if (unitLabel != null) 
        {
            unitLabel.setEnabled(p_bEnable);
        }
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.devicepage.ETEditElement#extractValuesFromArguments()
     */
	@Override
	public void extractValuesFromArguments()
    {
		super.extractValuesFromArguments();
		
        // extract location
        location = (String) arguments.getValue("Parameter_Location");
        // Falls back to an empty string so later parameter calls always get a non-null location.
        if (location == null)
        {
          location = "";
        }

        // determine text field size
		textFieldNumberOfChars = (Integer) arguments.getValue(KEY_TEXTFIELD_NUMBER_OF_CHARS);
		
		// Missing KEY_DECIMALDIGITS gives 4 digits, which adjustLayout adds to the minimum width
		// of float fields.
		if (this.arguments.getValue(KEY_DECIMALDIGITS) != null)
		{
			this.decimalDigits = ((Integer) this.arguments.getValue(KEY_DECIMALDIGITS)).intValue();
		}
		else
		{
			this.decimalDigits = DEFAULT_DECIMALDIGITS;
		}
        
        // This bean property offers a possibility to set a manual selection of number base.
        // It is only effective for parameters whose value is an instance of a subclass of Number.
        if(this.arguments.getValue(KEY_NUMBER_BASE) != null) 
        {
            // Only bases that AdjustableBaseFormat.supportsBase accepts are kept; anything else is
            // logged and reset to null.
            this.numberBase = (Integer) this.arguments.getValue(KEY_NUMBER_BASE);
            // check validity of numberBase setting. Use NULL to indicate invalid value.
            if(!AdjustableBaseFormat.supportsBase(this.numberBase)) 
            {
                LOG.log(Level.SEVERE, "Invalid value for BeanArgument " + KEY_NUMBER_BASE + ": {0}. Using default value instead.",numberBase);
                this.numberBase = null;
            }
        } 
        else 
        {
            this.numberBase = null;
        }
        
	    String l_strUseSpinner = (String) arguments.getValue(KEY_USE_SPINNER);
	    String l_strSpinnerStepSize = (String) arguments.getValue(KEY_SPINNER_STEP);
	    
	    // Spinner use needs both arguments: "true" plus "0.5" enables it with step 0.5, while
	    // "true" with no step leaves it off and logs an error.
	    m_bUseSpinner = false;
	    if(l_strUseSpinner != null && l_strSpinnerStepSize != null)
	    {
	        // Boolean.parseBoolean gives true only for "true", in any case, and false for any
	        // other text.
	        m_bUseSpinner = Boolean.parseBoolean(l_strUseSpinner);
	        // Double.parseDouble throws NumberFormatException if the step text is not a number.
	        m_dSpinnerStepSize = Double.parseDouble(l_strSpinnerStepSize);
	    }
	    else if(l_strUseSpinner != null && l_strSpinnerStepSize == null)
	    {
	        LOG.log(Level.SEVERE, "No step size for the spinner given. Please define BeanArgument " + KEY_SPINNER_STEP + " in the VID");
	    }
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusGained(FocusEvent p_focusEvent) {
		// signal the manager that the focus was gained
		
		previousValue = editField.getText();
		// Saves the text shown when the field gains focus; saveValue compares against it to decide
		// whether anything changed.
		LOG.log(Level.INFO, "catch previous value=" + previousValue);
		// Listeners of the element hear of the focus change only after the baseline has been
		// captured.
		notifyAllFocusListenersFocusGained(p_focusEvent);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusLost(FocusEvent p_focusEvent)
	{
        LOG.log(Level.INFO, "call saveValue");
        
        // Listeners are told about the focus loss before the save is scheduled.
        notifyAllFocusListenersFocusLost(p_focusEvent);
        
        if (blockedState == false)
        {
        	// The save runs later on the event thread, after the focus change has finished.
        	// updateValue(null) then rewrites the field from the parameter, so text that was not
        	// written, for example because canWrite failed, goes back to the stored value.
        	Runnable l_runnable = new Runnable()
        	{
				public void run() {
				    saveValue();
				    updateValue(null);
				}
			};
			
        	SwingUtilities.invokeLater(l_runnable);
        }
		// if a value has been changed, it will be taken over to the device
	}
    
    // document that limits the text to a maximum length (-1 means unlimited)
    private static class BoundTextDocument extends PlainDocument {  
        /**
         * -1 means no limit; initialize sets the real limit from the helper's max length.
         */
        private int m_maxLength = -1; 
        public int getMaxLength(){return m_maxLength;}

        public void setMaxLength(int maxLength){m_maxLength = maxLength;}
         
        public void insertString(
                  int offs, 
                  String str, 
                  AttributeSet a ) throws BadLocationException {  

             
            // A null insert is ignored instead of being passed on to PlainDocument.
            if (str == null)  return;  
            // Once the document has reached the limit, further inserts are silently dropped.
            if (getMaxLength() == -1 ||  super.getLength() < getMaxLength() )
            {
                super.insertString( offs, str, a );
            } 
        } 
    } 
    
    protected void createGUIElements() 
    {
        // Built on BoundTextDocument so that initialize can later cast the document back and set
        // its length limit.
        editField = new JTextField(
          new BoundTextDocument(),
          null,
          0
        );
        captionLabel = new JLabel();
        
        // This adapter selects all the text on focus, so typing replaces the old value.
        editField.addFocusListener(
            new FocusAdapter()
            {
                @Override
                public void focusGained(FocusEvent e)
                {
                    editField.selectAll();
                }
            }
        );

        editFieldPanel = new JPanel();
		
        editField.setToolTipText(toolTip);
		editFieldPanel.add(editField);
		this.add(captionLabel);
		
		// The element itself listens as well, which is how focusGained and focusLost drive the
		// previousValue baseline and the save.
		editField.addFocusListener(this);
		this.add(this.editFieldPanel);
        
    }
    
    /**
     * Looks up the parameter by name, listens to it, works out which unit and number format apply,
     * and builds paramHelper.
     */
    protected void connectToParameter()
    {
		// get parameter and register device page as a listener
        if (name != null && !name.equals(""))
        {
            // With a null or empty name the inherited parameter is left unchanged, and it may be
            // null.
            parameter = device.getParameter(name);
            LOG.log(Level.INFO, "name=" + name + " parameter=" + parameter);
        }
        
        if (parameter != null)
        {
			// checkWritePermission may set readonly, which then marks the element as not basically
			// enabled.
			checkWritePermission(parameter);
			
			if (readonly)
			{
				basicallyEnabled = false;
			}
			
            registerAsListener();
			
			// get parameter format
			NumberFormat l_format = null;
			
			// The unit configuration is an optional device bean; without it KEY_UNIT_REF and
			// KEY_FORMAT_REF are ignored.
			IUnitConfig l_unitConfig = (IUnitConfig)
	          Resources.getBean(device, "KEY_UNIT_CONFIG");
			IUnit l_localUnit = null;
	       
			Integer l_typecode = (Integer)parameter.getProperty(this.location,"TypeCode");
			// A missing TypeCode means the location holds no value; the assertion reports the
			// parameter and location.
			Assert.evalAssertion(l_typecode != null, "Parameter " + parameter.getName() +
			    " doesn't seem to have a value at location " + location);
			int l_typeCode = l_typecode.intValue();
	       
			// A preset unit applies only to scalar types, so string and boolean values carry no
			// unit.
			if (this.unit != null && TypeCode.isScalar(l_typeCode))
	        {
	        	l_localUnit = this.unit;
	        }
	       
			String l_unitName = (String)this.arguments.getValue(KEY_UNIT_REF);
			if (l_unitConfig != null)
			{				 
				if (l_unitName != null)
				{
					// A named unit from the unit configuration overrides the preset unit.
					l_localUnit = l_unitConfig.getUnitByName(l_unitName, this.device);
				}
	            
				String l_formatName = (String)this.arguments.getValue(KEY_FORMAT_REF);
				if (l_formatName != null)
				{
					l_format = l_unitConfig.getNumberFormat(l_formatName);
				}
			}
        
			// Scalars without a named format get a fallback: a float type with KEY_DECIMALDIGITS
			// uses a float format with that many digits, otherwise a given KEY_NUMBER_BASE uses an
			// integer format for Long.
			if (l_format == null && TypeCode.isScalar(l_typeCode))
			{
				Integer l_digits = (Integer)this.arguments.getValue(KEY_DECIMALDIGITS);
				Integer l_base = (Integer)this.arguments.getValue(KEY_NUMBER_BASE);
				if (TypeCode.isFloat(l_typeCode) && l_digits != null)
				{
					l_format = AdjustableBaseFormat.getFloatFormat(Double.class, l_digits);
				}
				else if (l_base != null)
				{
					l_format = AdjustableBaseFormat.getIntegerFormat(l_base, Long.class);
				}
			}
            
           
            // Subclasses that declare the older initParamHelper overload get that overload, called
            // with a null unit and a writer whose writeParameter always returns false.
            if (useDeprecatedInitParamHelperMethod())
            {
                IParameterWriter l_dpm = new IParameterWriter() 
                {
                    public boolean writeParameter(IDeviceObject p_device, IDeviceParameter p_parameter, String p_strLocation, Object p_newValue, IUndoInfo p_undoInfo) 
                    {                           
                        return false;
                    }
                };
                this.paramHelper = 
                    initParamHelper(
                        null,  
                        l_dpm,
                        this.device,
                        this.parameter,
                        this.location,
                        this.arguments,
                        l_format);
            }
            else
            {
                // The usual path passes the resolved unit and a new ParameterWriter to
                // initParamHelper.
                this.paramHelper = 
                    initParamHelper(
                        l_localUnit,  
                        new ParameterWriter(),
                        this.device,
                        this.parameter,
                        this.location,
                        this.arguments,
                        l_format);
            }
            
            // Use unit maintained in the ParamHelper as the EditField's unit
            // from now on.
            unit = paramHelper.getUnit();
        }
    }
    
    /**
     * Older overload that casts its unit and writer arguments and forwards them to the overload
     * below.
     */
    protected StringParameterHelper initParamHelper(de.galrivio.sopas.framework.frontend.unit.interfaces.IUnit pLocalUnit,
                    IParameterWriter pWriter,
                    IDeviceObject pDevice, IDeviceParameter pParameter,
                    String pLocation, INamedValues pArguments, NumberFormat format)
    {
    	return initParamHelper((IUnit)pLocalUnit, (de.galrivio.sopas.framework.core.paramhelper.IParameterWriter)pWriter,
    		pDevice, pParameter, pLocation, pArguments, format);
    }
    	
	
    @SuppressWarnings("unused")
	protected StringParameterHelper initParamHelper(IUnit pLocalUnit,
    		de.galrivio.sopas.framework.core.paramhelper.IParameterWriter pWriter,
            IDeviceObject pDevice, IDeviceParameter pParameter,
            String pLocation, INamedValues pArguments, NumberFormat pFormat)
    {
        StringParameterHelper helper;
        // The true and false text keys are read from this.arguments, not from pArguments.
        String l_trueKey = (String)this.arguments.getValue(KEY_TRUE_TEXT_REF);
        String l_falseKey = (String)this.arguments.getValue(KEY_FALSE_TEXT_REF);
        
        try
        {
            // With neither key set, the helper works with a unit and number format; if either key
            // is set, it maps a boolean to the two texts instead.
            if(l_trueKey == null && l_falseKey == null)
            {
                helper = new StringParameterHelper(
                            pWriter,
                            pDevice,
                            pParameter,
                            pLocation,
                            pLocalUnit,
                            pFormat);
            }
            else
            {
                helper = new StringParameterHelper(
                            pWriter,
                            pDevice,
                            pParameter,
                            pLocation,
                            l_trueKey,
                            l_falseKey);
            }
        }
        catch(IllegalArgumentException e)
        {
            // A rejected configuration is logged and gives null, and callers then fall back to
            // direct parameter access.
            helper = null;
            LOG.warning("paramHelper initialization failed for EditField "+name);
        }
        
        return helper;
    }
    
    /**
     * Determines whether the class derived from ETEditField need deprecated initParamHelper method or helper class ParameterWriter
     * @return true -> deprecated method initParamHelper has been overloaded, false -> helper class ParameterWriter will be instantiated
     */
	private boolean useDeprecatedInitParamHelperMethod() {
		 // True only when the runtime class itself declares initParamHelper with the frontend
		 // IUnit and IParameterWriter parameter types. getDeclaredMethod ignores inherited
		 // declarations and throws NoSuchMethodException when nothing matches, and the catch turns
		 // that into false.
		 try {
			 Class<? extends ETEditField> subclass = this.getClass();
			 if (subclass == ETEditField.class)
				 return false;
			 Method derivedMethod = subclass.getDeclaredMethod("initParamHelper",
					 de.galrivio.sopas.framework.frontend.unit.interfaces.IUnit.class, 
					 IParameterWriter.class,
					 IDeviceObject.class,  
					 IDeviceParameter.class, 
					 String.class, 
					 INamedValues.class, 
					 NumberFormat.class);
			 // getDeclaredMethod never returns null, so reaching this line means the override
			 // exists.
			 if (derivedMethod != null)
				 return true;
			 return false;
		 }
		 catch (Throwable e) {
			 return false;
		 }
	 }
    
    /**
     * Sets alignment and column count from the current value, then adds the unit widgets.
     */
    protected void adjustLayout()
    {
        Object l_val;
        try
        {
        	if(paramHelper != null)
        	{
        		// Prefers the helper's value; without a helper, the raw parameter value is read.
        		l_val = paramHelper.getParameterValue();
        	}
        	else
        	{
        		l_val = this.parameter.getValue(this.location);
        	}
            // Numbers are right-aligned and all other values left-aligned.
            if (l_val instanceof Number)
            {
                this.editField.setHorizontalAlignment(JTextField.RIGHT);
            }
            else
            {
                this.editField.setHorizontalAlignment(JTextField.LEFT);
            }
            
            if (this.textFieldNumberOfChars == null)
            {
                if(l_val instanceof Number)
                {
	            	// Example: a Double shown as "12.3456" with 4 decimal digits gets max(7, 5+4)
	            	// = 9 columns; a Long shown as "123456" gets max(6, 5) = 6.
	            	int l_calculatedNumberOfDigits = MIN_NUMBER_OF_CHARS;
	                if (l_val instanceof Float ||
	                    l_val instanceof Double)
	                {
	                	// reserve room for the decimal digits
	                	l_calculatedNumberOfDigits += this.decimalDigits;
	                }
	                this.textFieldNumberOfChars = new Integer (
	                    Math.max(this.formatValue(l_val).length(), l_calculatedNumberOfDigits));
                }
                else if(l_val instanceof String)
                {
                    // A string value sets the width to its current length, for example 3 for
                    // "abc", which the check below raises to 5.
                    this.textFieldNumberOfChars = new Integer(((String)l_val).length());
                }
                
            }
            
            // An explicit or derived width below 5, or none at all, is raised to
            // MIN_NUMBER_OF_CHARS.
            if (this.textFieldNumberOfChars == null || this.textFieldNumberOfChars.intValue() < MIN_NUMBER_OF_CHARS)
            {
                this.textFieldNumberOfChars = new Integer (MIN_NUMBER_OF_CHARS);
            }
            this.editField.setColumns (this.textFieldNumberOfChars);
            // Unit handling
            
            addUnits();
            
        }
        catch (TypeCheckException ex)
        {
            // A TypeCheckException skips the rest of the layout, including addUnits, and is only
            // printed.
            ex.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.devicepage.ETEditElement#initialize()
     */
    @Override
    public void initialize()
    {
        // Arguments must be read first: location, decimal digits, number base and spinner settings
        // are all used by the steps below.
        extractValuesFromArguments();
        
        super.initialize();

        // get parameter and register device page as a listener
        if(this.device != null) {
        	// Order matters: the parameter and paramHelper must exist before the number format
        	// reads the value, and the spinner needs that format.
        	connectToParameter();
        	initNumberFormat();
        	if(m_bUseSpinner) { initSpinner(); }
            if(paramHelper == null)
            {
        		// Without a helper, only scalar, string and boolean parameters are accepted;
        		// anything else throws IllegalArgumentException.
        		checkParameterType();
            }
            	
			adjustLayout();
        } else {
            // With no device, the element shows an error naming the parameter and view instead of
            // connecting.
            showErrorMessage(
                Resources.getText("TOOL_TITLE_ERROR_MISSING_PARAMETER"), 
                Resources.getText("TOOL_MSG_ERROR_MISSING_PARAMETER") + " (" + name + " in " + 
                    this.getParentView().getLabel() + ")"
            );
        }
        
        captionLabel.setText(label);
        
        // A named enable condition decides the status provider; otherwise the parameter's own
        // status is used.
        if(this.enableCondiName != null)
        {
            ICondition l_enableCondi = this.device.getCondition(this.enableCondiName);
            this.statusProvider = new CondiStatusProvider(this, parameter, device, l_enableCondi);
            
        }
        else
        {
            this.parameterStatusProvider = new StatusProvider(this, parameter, device);
        }
        
        editField.setToolTipText(toolTip);
        editField.setName(label);
        
        // Shows the current value once, before any device change arrives.
        updateValue();
        if (paramHelper != null)
        {
            // The length limit is set after the first value is shown.
            int l_maxLength = paramHelper.getMaxLength() ;
            ((BoundTextDocument)this.editField.getDocument()).setMaxLength(l_maxLength);
        }
    }
       
    private void initSpinner()
    {
        // The text field is moved out of the panel and used as the spinner's editor, so both show
        // the same text.
        this.editFieldPanel.remove(this.editField);
        this.m_spinner = new JSpinner();
    	this.m_spinner.setEditor(this.editField); 
    	this.m_spinner.setToolTipText(toolTip);
    	editFieldPanel.add(this.m_spinner);   
    	try 
    	{
    		// The bounds come from the scalar type's MinValue and MaxValue properties and must be
    		// Numbers. SpinnerNumberModel throws IllegalArgumentException if the current value
    		// lies outside them.
    		double l_minvalue = ((Number) this.parameter.getProperty(this.location, "ScalarType.MinValue")).doubleValue();
    		double l_maxvalue = ((Number) this.parameter.getProperty(this.location, "ScalarType.MaxValue")).doubleValue();
    		double l_value = ((Number)this.parameter.getValue(this.location)).doubleValue();
    		this.m_spinner.setModel(new SpinnerNumberModel(l_value, l_minvalue, l_maxvalue, m_dSpinnerStepSize));
    		this.m_spinner.getModel().addChangeListener(new ChangeListener()
    		{
    			public void stateChanged(ChangeEvent e) 
    			{
    				// A spinner change that matches the current text, for example one caused by
    				// printValueToGUI setting the model, schedules no write.
    				String l_oldValue = editField.getText();
	    			String l_newValue = ((Double)m_spinner.getValue()).toString();
	    			if(l_newValue != null && !l_newValue.equals(l_oldValue))
	    			{
	    				Runnable l_runnable = new Runnable()
	    				{
							public void run() 
							{
								// The spinner value is formatted into the field first, so
								// saveValue sees the new text and compares it to previousValue.
								printValueToGUI(m_spinner.getValue());
								saveValue();
							}
	    				};
	    				SwingUtilities.invokeLater(l_runnable);    				
	    			}
    			};
    		});
    	}
    	catch (TypeCheckException e)
    	{
    		// A TypeCheckException while reading bounds or value leaves the spinner with its
    		// default model; the field stays inside it.
    		LOG.log(Level.SEVERE, "Parameter must be of type Number!");
    	}
    }
    
    private void initNumberFormat()
    {
        Class l_paramType;
        try
        {
            // The class of the current value chooses the format; a failed read is rethrown as
            // IllegalArgumentException with the cause kept.
            l_paramType = this.parameter.getValue(this.location).getClass();
        }
        catch(TypeCheckException e)
        {
            throw (IllegalArgumentException)new IllegalArgumentException().initCause(e);
        }
        
        // setup number format if the given parameter allows it.
        if(AdjustableBaseFormat.isValidIntegerType(l_paramType)) {
            // Integer types use the configured base, or base 10 when numberBase is null; float
            // types use decimalDigits.
            theNumberFormat = AdjustableBaseFormat.getIntegerFormat(
                    this.numberBase == null ? AdjustableBaseFormat.BASE_10 : this.numberBase,
                    l_paramType);
            
        }
        else if(AdjustableBaseFormat.isValidFloatType(l_paramType)) {
            theNumberFormat = AdjustableBaseFormat.getFloatFormat(
                    l_paramType, this.decimalDigits);
        }
    }
    
    private void checkParameterType()
    {
        try
        {
            // Accepts only a non-null value whose TypeCode is scalar, string or BOOL; everything
            // else, including a TypeCheckException, reaches the throw below.
            if(this.parameter != null && this.parameter.getValue(this.location) != null)
            {
            	Integer l_type = (Integer)this.parameter.getProperty(this.location, "TypeCode");
                int l_typeCode = l_type.intValue();
                if (TypeCode.isScalar(l_typeCode) || TypeCode.isString(l_typeCode) ||
                	l_typeCode == TypeCode.BOOL )
                {
                    return;
                }
            }
        }
        catch(TypeCheckException e)
        {
            // fall through to throw IAE below!
        }
        throw new IllegalArgumentException("Can't display parameter \"" + this.parameter.getName()
                + "\" at location \"" + this.location + "\" in EditElement " + this.getClass().getName());
    }
    

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.devicepage.ETEditElement#terminate()
     */
    @Override
    public void terminate() 
	{
		// blockedState is set right after the inherited cleanup, so a save task that runs after
		// this does nothing.
		super.terminate();
        
        blockedState = true;
        
        if (parameter != null)
		{
			parameter.removeParameterListener(this);
    		parameter = null;
		}

		// Both the combo box and the stored listener were registered on the selector, so both are
		// removed before the unit is dropped.
		if (unit instanceof IUnitSelector)
		{
			((IUnitSelector)unit).removeUnitSelectorListener(unitComboBox);
			((IUnitSelector)unit).removeUnitSelectorListener(m_unitSelectorListener);
			unit = null;
		}

		if (unitComboBox != null)
		{
			unitComboBox.terminate();
			unitComboBox = null;
		}
	}
       
	/**
	 * adds a unitselectorcombobox to the EditElement ()
	 */
	protected void addUnits() 
	{
	    // A selector unit gets a combo box, and any other unit gets a fixed label; with no unit
	    // nothing is added.
	    if (this.unit != null && this.unit instanceof IUnitSelector) 
	    {
	        IUnitSelector l_unitSelector = (IUnitSelector)this.unit;
	    	this.unitComboBox = new ETUnitComboBox(l_unitSelector);
            // Any unit switch or change in the list of available units rewrites the text, because
            // the same stored value displays differently in another unit.
            IUnitSelectorListener l_listener = new IUnitSelectorListener()
            {            
                @Override
                public void unitChanged(IUnit newUnit)
                {
                    updateValue();                    
                }
    
                @Override
                public void availableUnitsChanged(List<IUnit> units)
                {
                    updateValue();         
                }
            
            };
        	l_unitSelector.addUnitSelectorListener(l_listener);
        	m_unitSelectorListener = l_listener;
	    	// The combo box gets its own arguments, which share this element's parent and carry
	    	// the selector and the device.
	    	INamedValues l_args = new NamedValues();
	    	l_args.setParent(this.arguments.getParent());
	    	l_args.setValue("KEY_UNITSELECTOR",this.unit);
	    	l_args.setValue("KEY_DEVICE",this.arguments.getValue("KEY_DEVICE"));
	    	this.unitComboBox.setArguments(l_args);
	    	this.unitComboBox.initialize();
	    	// unitLabel is created but not added here; getXML checks unitComboBox before
	    	// unitLabel.
	    	this.unitLabel = new JLabel();
	    	this.add(unitComboBox);
	    }
	    else if (this.unit != null && !(this.unit instanceof IUnitSelector))
	    {
	        // A fixed unit label is not stored in unitLabel, so getXML takes the unit's label
	        // directly.
	        this.add(new JLabel(this.unit.getLabel()));
	    }
	}

    /**
     * saves the value of the edit element to the device if this value has been
     * changed
     */
	public void doSaveValue() {
		// Public entry point that lets callers outside the class trigger the same conditional
		// write.
		saveValue();
	}
	
    @Override
	protected void saveValue()
    {
		// save the value to the device (or inserts it into the EditSet)
		if (parameter != null)
		{
			String l_parameterText = this.editField.getText();
			try
			{
                // Only text that differs from the value captured in focusGained or last written is
                // written. The parameter must also pass canWrite. Because previousValue starts as
                // "0", a field that never gained focus compares against "0".
                if(previousValue != null && ( !previousValue.equals(this.editField.getText()) && canWrite(parameter) ))
				{
                    captionLabel.setForeground(Color.BLACK);
					// Set before the write so that a focusLost arriving during it schedules no
					// second save; the finally block clears it.
					this.blockedState = true;
					if (paramHelper != null)
					{
						// The helper parses the text itself, including the unit and format;
						// without a helper the raw text goes to the parameter.
						paramHelper.setStringValue(l_parameterText, this);
					}
					else
					{
						parameter.setValue(this.location, l_parameterText);
					}
					layoutOnValueChange();
					// The baseline moves only after a write returns normally, so a failed write is
					// tried again on the next save.
					previousValue = l_parameterText;
                }
			}
			catch (SopasParseException e)
			{
			    // A parse error from the helper shows a message only when it wraps a
			    // TypeCheckException; the typed text stays as it is.
			    if (e.getCause() instanceof TypeCheckException)
			    {
			        TypeCheckException l_exception = (TypeCheckException)e.getCause();
			        MessageBox.showError(this, Resources.getText("TOOL_TITLE_TYPE_CHECK_EXCEPTION"), 
                        l_exception.getLocalizedMessage());
			    }
			    return;
            }
			catch (ParseException ex)
			{
			    // An invalid number puts the baseline text back and returns focus to the field for
			    // correction.
			    showErrorMessage(Resources.getText("TOOL_TITLE_INVALID_NUMBER"), 
		    		Resources.getMessage("TOOL_MSG_INVALID_NUMBER_1", l_parameterText));
			    editField.setText(previousValue);
	            editField.requestFocus();
			    return;
			}
			catch (Exception ex)
			{
				// Any other failure is reported with its message and also restores the baseline
				// text.
				showErrorMessage(Resources.getText("TOOL_TITLE_TYPE_CHECK_EXCEPTION"), ex.getMessage());
                editField.setText(previousValue);
                editField.requestFocus();
				return;
			}
			finally
			{
				this.blockedState = false;
			}
		}
	}
	
	private boolean canWrite(IDeviceParameter param)
	{
		// Writing needs all three: the parameter is writable, the current user level includes the
		// parameter's level, and the field is editable.
		if (param.isWritable() && device.getAuthenticator().getCurrentUserLevel().includes(param.getUserLevel()) && editField.isEditable())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
    
	/**
	 *  parses a String into a value matching the type of oldValue, using the
	 *  default number format.
	 */
	public static Object parseTextToValueOfSameType(String parameterText, Object oldValue)
	  throws NumberFormatException, ParseException
	{
		return parseTextToValueOfSameType(parameterText, oldValue, DEFAULT_NUMBERFORMAT);
	}
	
	
	/**
	 * parses a String into a value matching the type of oldValue.
	 */
	public static Object parseTextToValueOfSameType(String parameterText, Object oldValue, NumberFormat numberFormat)
	  throws NumberFormatException, ParseException
	{
		Object l_newValue = null;
		// Strings pass through unchanged, and any type other than String, Boolean or Number gives
		// null.
		if (oldValue instanceof String)
		{
			l_newValue = parameterText;
		}
		else if (oldValue instanceof Boolean)
		{
			
			// Boolean text is trimmed and compared ignoring case: " TRUE " gives true, "0" gives
			// false, and "2" gives null. Non-numeric text such as "yes" makes Integer.parseInt
			// throw NumberFormatException.
			final String l_text = parameterText.trim();
			if (l_text.equalsIgnoreCase("true"))
			{
				l_newValue = Boolean.TRUE;
			}
			else if (l_text.equalsIgnoreCase("false"))
			{
				l_newValue = Boolean.FALSE;
			}
			else
			{
				final int l_number = Integer.parseInt(l_text);
				if (l_number == 1)
				{
					l_newValue = Boolean.TRUE;
				}
				else if (l_number == 0)
				{
					l_newValue = Boolean.FALSE;
				}
			}
		}
		else if (oldValue instanceof Number)
		{
			// The Number type returned depends on numberFormat, not on the type of oldValue.
			l_newValue = numberFormat.parse(parameterText);
		}
		return l_newValue;
	}
    
	/**
	 * updates the value of the edit element when it has been changed on the
	 * device
	 */
	protected void updateValue()
	{
        // Same refresh as the version below; the argument is ignored either way.
        updateValue(null);
	}
    
    @Override
	protected void updateValue(Object newValue)
	{
        // Does nothing before connection or after terminate, since both leave parameter null.
        if(parameter == null)
        {
            return;
        }
        
		try
		{
            // use the current parameter value, as units may have
            // changed without a changed parameter value.
			if (paramHelper != null)
			{
				// The value is read again rather than taken from the argument, so a unit change
				// alone still updates the text.
				this.printValueToGUI(paramHelper.getStringValue());
			}
			else
			{
              this.printValueToGUI(this.parameter.getValue(this.location).toString());
			}
		}
		catch (TypeCheckException ex)
		{
            ex.getMessage();
			// A failed read leaves the old text in place and only prints the exception.
			ex.printStackTrace();
		}
	}
    
    /**
     * Shows the given value in the edit field and, if used, in the spinner.
     */
    protected void printValueToGUI(Object newValue)
    {
    	// The value is formatted with theNumberFormat before it is compared, so the same number in
    	// new formatting counts as a change.
    	final String l_newValue = this.formatValue(newValue);
        String l_oldValue = this.editField.getText();
        
        LOG.log(Level.FINE, this.label + ": \"" + l_oldValue + "\"->\"" + l_newValue + "\" ["+Thread.currentThread().getName() + "]" );
        
    	if(l_oldValue == null || !l_oldValue.equals(l_newValue))
    	{
    		// The text is set through SwingUtil.invokeThreadSafeDontWait, so this method can be
    		// called from threads other than the event thread.
    		SwingUtil.invokeThreadSafeDontWait(            
                new Runnable()
                {
                    public void run()
                    {                        
                        editField.setText(l_newValue);
                    }
                }
                
            );
    	}
        
        if(m_bUseSpinner)
        {
        	// The spinner model was built from doubles, so its value is a Double.
        	l_oldValue = ((Double)m_spinner.getValue()).toString();
        	if(l_oldValue == null || !l_oldValue.equals(l_newValue))
        	{
        		// Double.valueOf needs the formatted text to be plain decimal, so the spinner
        		// depends on the number format producing it.
        		m_spinner.getModel().setValue(Double.valueOf(l_newValue));		
        	}
        }
    }
    
    private String formatValue(Object value)
    {
        String l_stringValue;
        // Numbers use theNumberFormat when one was set up; every other value, and any number
        // without a format, uses toString.
        if(value instanceof Number && this.theNumberFormat != null) 
        {
        	l_stringValue = this.theNumberFormat.format(value);
        }
        else 
        {
        	l_stringValue = value.toString();
        }
        return l_stringValue;
    }
    
    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.devicepage.ETSingleCell#initPopupMenu()
     */
    @Override
    protected void initPopupMenu()
    {
        super.initPopupMenu();
        
        // The popup adapter is also attached to the text field, so right-clicking the text opens
        // the same menu.
        if (popupAdapter != null)
        {
      	    // Add the Popup to the Textfield as well, to enlarge
          	// the Popup clickable area to the whole element (icon+textarea)
          	editField.addMouseListener(popupAdapter);
        }
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.devicepage.ETSingleCell#terminatePopupMenu()
     */
    @Override
    protected void terminatePopupMenu()
    {
        // The adapter is removed from the text field before the inherited cleanup runs.
        if (popupAdapter != null)
        {
		      // remove popups that have been added before.
		      editField.removeMouseListener(popupAdapter);
		}
        
        super.terminatePopupMenu();
    }
    
    /**
     * Returns the ParameterInfo obtained from the paramHelper.
     */
    @Override
    public IParameterInfo[] getParameterInfo()
    {
        // Wraps the helper's single info object in an array of one; this needs paramHelper to be
        // set.
        return new ParameterInfo[]{paramHelper.getParameterInfo()};
    }
}
