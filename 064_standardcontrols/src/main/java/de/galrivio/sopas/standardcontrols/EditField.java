package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.control.api.DAControlPolicyListener;
import de.galrivio.sopas.control.api.DAUnit;
import de.galrivio.sopas.control.api.DAUnitSelectorListener;
import de.galrivio.sopas.control.api.IDAUnitSelector;
import de.galrivio.sopas.control.api.util.DAInfoDialogData;
import de.galrivio.sopas.control.api.util.DAUtilFactory;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.strategy.StrategyFactory;
import de.galrivio.sopas.utils.numberformats.AdjustableBaseFormat;
import de.galrivio.sopas.utils.numberformats.SopasDecimalFormat;
import de.galrivio.sopas.utils.numberformats.SopasHexFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Represents an EditField.
 */
public final class EditField extends ActiveControl
{
  
  private static final Logger LOG = Logger.getLogger(EditField.class.getName());
  
  /** Property: Maximal number of chars to display as string. */
  protected static final String PROP_NUMBER_OF_CHARS = "NumberOfChars";

  /** Property: Default FormatString for NumberFormat to use. */
  protected static final String PROP_NUMBER_FORMAT = "NumberFormat";

  /** Property: NumberBase: 'Dec' (default) or 'Hex'. */
  protected static final String PROP_NUMBER_BASE = "NumberBase";

  /** Property: defines if control has a spinner wheel.
   *  if set, value is the StepSize of the spinner
   */
  protected static final String PROP_SPINNER_STEP_SIZE = "SpinnerStepSize";
  
  /** minimal number of chars to display */
  private static final int MIN_NUMBER_OF_CHARS = 5;

  /** maximal number of chars to display */
  private static final int MAX_NUMBER_OF_CHARS = 30;

  /** default number of decimal digits of numbers. */
  private static final int PROP_DEFAULT_DECIMALDIGITS = 4;

  /** background color of a disabled field.*/
  private static final Color INACTIVE_BG = new Color(242, 247, 250);

  /** foreground color of a disabled field. */
  private static final Color INACTIVE_FG = new Color(132, 133, 137);

  /** background color of an enabled field. */
  private static final Color ACTIVE_BG = Color.WHITE;

  /** foreground color of an enabled field. */
  private static final Color ACTIVE_FG = Color.BLACK;

  /** text field showing the value */
  private JTextField m_textField;

  /** spinner wrapping the text field, if configured */
  private JSpinner m_spinner = null;

  /**
   * Zero means no spinner; set from the SpinnerStepSize property.
   */
  private int m_spinnerStepSize = 0;

  /** Default Unit the value is displayed in */
  private String m_frontEndUnit = null;

  /** number of chars for the String to display */
  private String m_numberOfChars = null;

  /** previous value to restore the original value on errors */
  private String m_previousValue = null;

  /** Base of number when number base is integer only. */
  private String m_numberBase = null;

  /** Number format for string conversion. */
  private NumberFormat m_numberFormat = null;

  /** number format */
  private NumberFormat m_defaultNumberFormat = null;

  /** current unit format */
  private DAUnit m_currentUnit = null;

  /** Combobox to select between various units. */
  private UnitComboBox m_unitCombobox = null;

  /** Component containing the UnitCombobox or the unit label. */
  private JComponent m_unitComponent = null;

  /** listener for SpinnerModel */
  private SpinnerChangeListener m_spinnerChangeListener;

  /** focus listener for spinner */
  private SpinnerFocusListener m_spinnerFocusListener;
  
  /** listener for the Textfield */
  private EditFieldActionListener m_textFieldActionListener;

  /** Textfield focus listener */
  private EditFieldFocusListener m_textFieldFocusListener;

  /** listener for the unit selector */
  private EditFieldUnitSelectorListener m_unitSelectorListener;

  /** listener for enabled assertion change */
  private final DAControlPolicyListener m_enabledListener = new EnabledColorListener();
  
  
  
  
  
  /**
   * Constructs a new instance of type EditField.
   */
  public EditField()
  {
    // empty
  }

  /**
   * Constructs a new instance of type EditField.
   */
  public EditField(IControlExceptionHandler errorHandler, StrategyFactory factory) {
    super(errorHandler, factory);
  }

  /**
   * {@inheritDoc}
   * @see de.galrivio.sopas.standardcontrols.ActiveControl#initializeControl()
   */
  @Override
  protected void initializeControl() {

    // set number of chars, default units ...
    Map<String, String> l_map = getContext().getConfiguration().getProperties();
    // These fields are read by createMainComponent and createUnitComponent, so they must be filled
    // before super.initializeControl() runs.
    m_numberOfChars = l_map.get(PROP_NUMBER_OF_CHARS);
    m_frontEndUnit = l_map.get("FrontendUnit");
    String l_format = l_map.get(PROP_NUMBER_FORMAT);
    if (l_format != null) {
      m_defaultNumberFormat = getContext().getNumberFormat(l_format);
    }    
    m_numberBase = l_map.get(PROP_NUMBER_BASE);

    String l_size = l_map.get(PROP_SPINNER_STEP_SIZE);
    if (l_size != null) {
      // A non-integer value throws NumberFormatException here. Zero or a negative value means no
      // spinner is created.
      m_spinnerStepSize  = Integer.parseInt(l_size);
    }
    
    super.initializeControl();
    
    // add components to popup menu
    getPopupMenu().registerComponent(m_textField);
    if (m_unitComponent != null) {
      getPopupMenu().registerComponent(m_unitComponent);
    }
    if (m_spinner != null) {
      getPopupMenu().registerComponent(m_spinner);
    }
    getPolicy().addControlPolicyListener(m_enabledListener);
    // Fires the current policy state once so EnabledColorListener sets the initial colors.
    getPolicy().fireStates();
  }
  
  
  
  /**
   * Every listener and popup registration is checked for null because creation may have stopped
   * partway.
   */
  @Override
  protected void terminateControl() {

    if (m_textField != null) {
      if (m_textFieldActionListener != null) {
        m_textField.removeActionListener(m_textFieldActionListener);
      }
      if (m_textFieldFocusListener != null) {
        m_textField.removeFocusListener(m_textFieldFocusListener);
      }
    }

    if (getPolicy() != null && m_enabledListener != null) {
      getPolicy().removeControlPolicyListener(m_enabledListener);
    }

    if (m_unitSelectorListener != null && getContext() != null) {
      IDAUnitSelector l_unitSelector = getContext().getUnitSelector(m_frontEndUnit);
      if (l_unitSelector != null) {
        l_unitSelector.removeUnitSelectorListener(m_unitSelectorListener);
      }
    }
    
    if (getPopupMenu() != null && m_textField != null) {
      getPopupMenu().unregisterComponent(m_textField);
    }
    
    if (m_unitComponent != null) {
      getPopupMenu().unregisterComponent(m_unitComponent);
    }
    
    if (m_spinner != null) {
      if (m_spinnerFocusListener != null) {
        m_spinner.removeFocusListener(m_spinnerFocusListener);
      }
      if (m_spinnerChangeListener != null) {
        m_spinner.removeChangeListener(m_spinnerChangeListener);
      }
      if (getPopupMenu() != null) {
        getPopupMenu().unregisterComponent(m_spinner);
      }
    }
    
    // The superclass is terminated only after this control's listeners are detached.
    super.terminateControl();
  }
  
  /**
   * {@inheritDoc}
   * @see de.galrivio.sopas.standardcontrols.ActiveControl#createMainComponent()
   */
  @Override
  protected JComponent createMainComponent() {
    BoundTextDocument l_document = new BoundTextDocument();

    m_textField = new JTextField(l_document, null, 0);
    m_textField.setName(getLabel().getText());

    // The format must be set before setTextContent, which renders the value through it.
    IDANode l_node = m_strategy.createTemplateNode();
    try {
      if (l_node.isNumber()) {
        setNumberFormat(l_node, null);
        m_textField.setHorizontalAlignment(SwingConstants.RIGHT);
      } else if (l_node.isString()) {
        // Only string nodes limit input length; number fields keep the document's unlimited -1.
        l_document.setMaxLength(l_node.getStringAttributes().getMaxLength());
        m_textField.setHorizontalAlignment(SwingConstants.LEFT);      
      }
      setTextContent(l_node);
      setPreviousNode(l_node);
    } catch (DAInvalidTypeException e) {
      LOG.log(Level.SEVERE, "Variable is not compatible with Control type.");
          m_errorHandler.logException(this,
                      getContext(),
                      getName(), 
                      "Variable is not compatible with Control type.", e);
    }
    // Runs after setNumberFormat because the width of a number depends on the chosen format.
    m_textField.setColumns(getNumberOfChars(l_node));

    // add the text field listener to the text field
    m_textFieldActionListener = new EditFieldActionListener();
    m_textField.addActionListener(m_textFieldActionListener);
    m_textFieldFocusListener = new EditFieldFocusListener();
    m_textField.addFocusListener(m_textFieldFocusListener);
    // With a positive step size the spinner, which wraps the text field as its editor, becomes the
    // main component.
    if (m_spinnerStepSize > 0) {
      return initSpinner();
    } else {
      return m_textField;
    }    
  }

  /**
   * {@inheritDoc}
   * @see de.galrivio.sopas.standardcontrols.BaseControl#createUnitComponent()
   */
  @Override
  protected JComponent createUnitComponent() {
    // A FrontendUnit with a selector gets a combo box. Without a selector it must name a known
    // unit, else control creation fails. With no FrontendUnit, a number node's physical unit is
    // shown as a label.
    if (m_frontEndUnit != null) {
      if (getContext().getUnitSelector(m_frontEndUnit) != null) {
        IDAUnitSelector l_unitSelector = getContext().getUnitSelector(m_frontEndUnit);
        m_currentUnit = l_unitSelector.getCurrentUnit();
        m_unitCombobox = new UnitComboBox(l_unitSelector);
        m_unitComponent = m_unitCombobox.createUnitComponent();
        m_unitCombobox.setName(getLabel().getText());
        m_unitSelectorListener = new EditFieldUnitSelectorListener();
        l_unitSelector.addUnitSelectorListener(m_unitSelectorListener);
      } else {
        if (getContext().getUnit(m_frontEndUnit) == null) {
        LOG.log(Level.SEVERE, "No unit has been specified.");
          m_errorHandler.logException(this, getContext(), "No unit has been specified.");
          
          throw new IllegalArgumentException("No unit has been specified.");
        }
        m_currentUnit = getContext().getUnit(m_frontEndUnit);
        createLabelUnitComponent();
      }
    } else {
      IDANode l_node = m_strategy.createTemplateNode();
      if (l_node.isNumber()) {
        try {
          String l_physicalUnit = l_node.getNumberAttributes().getPhysicalUnit();
          if (l_physicalUnit != null) {
            m_currentUnit = createUnit(l_physicalUnit);
            createLabelUnitComponent();
          }
        } catch (de.galrivio.sopas.device.api.DAInvalidTypeException e) {
          throw new RuntimeException("Number node has no NumberAttributes!"); 
        }
      }
    }
    // May be null when no unit applies.
    return m_unitComponent;
  }

  /**
   * {@inheritDoc}
   * @see de.galrivio.sopas.standardcontrols.BaseControl#update(de.galrivio.sopas.device.api.IDANode)
   */
  @Override
  public void update(final IDANode value) {
    setTextContent(value);
    m_textField.repaint();
    if (m_spinner != null) {
      setSpinnerFromTextField();
    }    
    // Remembering the shown text lets writeValue skip a write when the user leaves it unchanged.
    m_previousValue = m_textField.getText();
  }

  /**
   * Puts the number shown in the text field into the spinner.
   */
  private void setSpinnerFromTextField() {
    String l_txtContent = m_textField.getText();
    // Double.valueOf accepts only '.', but the display format may use ',' as decimal separator.
    l_txtContent = l_txtContent.replaceAll(",", ".");
    // The change listener is detached so a value set by the program, not by the user, is not
    // written back as a user edit.
    m_spinner.getModel().removeChangeListener(m_spinnerChangeListener);
    m_spinner.getModel().setValue(Double.valueOf(l_txtContent));
    m_spinner.getModel().addChangeListener(m_spinnerChangeListener);
  }

  /**
   * Checks the node data type. Only string and number nodes are accepted.
   *
   * {@inheritDoc}
   * @see de.galrivio.sopas.standardcontrols.BaseControl#checkType(de.galrivio.sopas.device.api.IDANode)
   */
  @Override
  public boolean checkType(final IDANode value) {
    boolean l_checkType = false;

    l_checkType = value.isString();
    if (!(l_checkType)) {
      l_checkType = value.isNumber();
    }
    return l_checkType;
  }

  /**
   * Creates the label component which represents the unit selection.
   */
  private void createLabelUnitComponent() {
    m_unitComponent = new JPanel();
    m_unitComponent.setOpaque(false);
    JLabel l_label = new JLabel(m_currentUnit.getLabel());
    l_label.setOpaque(false);
    m_unitComponent.setLayout(new BorderLayout());
    m_unitComponent.add(l_label, BorderLayout.BEFORE_LINE_BEGINS);
    m_unitComponent.setBorder(DAUtilFactory.getInstance().getControlBorder(this));
  }
  
  /**
   * sets the current unit.
   */
  private void setCurrentUnit() {
    if (getContext().getUnitSelector(m_frontEndUnit) != null) {
      IDAUnitSelector l_unitSelector = getContext().getUnitSelector(m_frontEndUnit);
      m_currentUnit = l_unitSelector.getCurrentUnit();
    } else {
      if (getContext().getUnit(m_frontEndUnit) == null) {
        m_currentUnit = null;
        LOG.log(Level.SEVERE, "No unit has been specified.");
        m_errorHandler.logException(this, getContext(), "No unit has been specified.");
        throw new IllegalArgumentException("No unit has been specified.");
      }
      m_currentUnit = getContext().getUnit(m_frontEndUnit);
    }
  }
  
  /**
   * Set the NumberFormat by masking configuration/model attributes and default
   * format if needed.
   * @param node
   * @throws DAInvalidTypeException
   */
  private void setNumberFormat(final IDANode node, final DAUnit currentUnit) throws DAInvalidTypeException {
    // The unit's own format wins over the configured or default one. m_numberFormat is reset only
    // when a front-end unit is resolved, so without one a format set earlier is kept.
    if (m_frontEndUnit != null) {
        // The unit selector listener passes the new unit and has already stored it in
        // m_currentUnit, so the context is queried only when no unit is given.
        if (currentUnit == null) {
          setCurrentUnit();
        }
        if (m_currentUnit != null) {
          m_numberFormat = null;
          if (m_currentUnit.getNumberFormat() != null) {
            m_numberFormat = m_currentUnit.getNumberFormat();
          }
        }
      }

      // Hex display applies only to integer number classes and replaces any NumberFormat property;
      // other types keep the decimal default.
      if (("Hex").equals(m_numberBase) &&
                      AdjustableBaseFormat.isValidIntegerType(node.getNumber().getClass())) {
        int l_hexLength = getHexLength(node.getNumberAttributes().getMaxValue().longValue());
        // The pattern is the quoted prefix followed by one zero per hex digit, for example
        // "'0x'0000" for a maximum of 0xFFFF.
        StringBuffer l_buf = new StringBuffer("'0x'");
        for (int i = 0; i < l_hexLength; i++) {
          l_buf.append("0");
        }
        m_defaultNumberFormat = new SopasHexFormat(l_buf.toString());
      }
      if (m_defaultNumberFormat == null) {
        // Used when neither the NumberFormat property nor hex mode supplied a format. It has no
        // grouping and up to four fraction digits.
        m_defaultNumberFormat = new SopasDecimalFormat("###0.####;-###0.####");
      }
      if (m_numberFormat == null) {
        m_numberFormat = m_defaultNumberFormat;
      }
  }
  
  /**
   * set the previous (valid) value to the text field in case of an error.
   */
  @Override
  protected void setPreviousValue() {
    m_textField.setText(m_previousValue);
  }

  /**
   * Write the given value.
   * @param value
   */
  private void writeValue(String value) {
    // Text identical to the last shown value is never parsed or written.
    if ((m_previousValue != null) && (m_previousValue.equals(value))) {
      return;
    }
    try {
      IDANode l_node = m_strategy.createTemplateNode();
      setParsedValue(l_node, value);
      // Text that differs but parses to the stored value, such as "1.50" against "1.5", is not
      // written. The field is reset to the previous text instead.
      if (!m_previousNode.getValue().equals(l_node.getValue())) {
        m_strategy.write(l_node);
      } else {
        setPreviousValue();
      }
    } catch (DAInvalidTypeException e) {
      LOG.log(Level.SEVERE, "Variable is not compatible with Control type.");
      setPreviousValue();
      m_errorHandler.logException(this,
                      getContext(),
                      getName(), 
                      "Variable is not compatible with Control type.", e);
    } catch (DAInvalidValueException e) {
      LOG.log(Level.SEVERE, "Variable value is out of Range.");
      setPreviousValue();
      m_errorHandler.logException(this,
                      getContext(),
                      getName(), 
                      "Variable value is out of Range.", e);
    } catch (ParseException e) {
      LOG.log(Level.SEVERE, "Not a valid insert position.");
      setPreviousValue();
      m_errorHandler.logException(this,
                      getContext(),
                      getName(), 
                      "Not a valid insert position.", e);
    }
  }

  /**
   * Parse given value to an IDANode.
   * @param node
   * @param value
   * @throws DAInvalidValueException
   * @throws ParseException
   * @throws DAInvalidTypeException
   */
  private void setParsedValue(IDANode node, String value) throws DAInvalidValueException, 
                                  DAInvalidTypeException, ParseException {
    if (node.isNumber()) {
      Number l_value = null;
      // With a front-end unit the text is in presentation units and is converted back with
      // toDeviceValue before being narrowed to the node's number class. m_currentUnit is non-null
      // here, because setCurrentUnit throws otherwise.
      if (m_frontEndUnit != null) {
        if (m_numberFormat != null) {
          l_value = DAUtils.convertNumber(m_currentUnit.
                          toDeviceValue(m_numberFormat.parse(value)), node.getNumber().getClass());

        } else {
          l_value = DAUtils.convertNumber(m_currentUnit.toDeviceValue(Double.valueOf(value)), 
                                                                                node.getNumber().getClass());
        }
      } else {
        if (m_numberFormat != null) {     
          // NumberFormat.parse reads only a leading number and throws ParseException if the text
          // does not start with one.
          l_value = DAUtils.convertNumber(m_numberFormat.parse(value), node.getNumber().getClass());
        } else {
          // Without a format only '.' is accepted as decimal separator, and a malformed text
          // throws NumberFormatException.
          l_value = DAUtils.convertNumber(Double.valueOf(value), node.getNumber().getClass());
        }
      }
      node.setNumber(l_value);
    } else if (node.isString()) {
      node.setString(value);
    }
  }

  /**
   * Set text content.
   * @param node
   */
  private void setTextContent(IDANode node) {
    String l_displayValue = getDisplayValue(node);
    m_textField.setText(l_displayValue);
    
    if (node.isString()) {
      // Puts the caret at the start so a long string shows its beginning.
      m_textField.setCaretPosition(0);
    }
    if (LOG.isLoggable(Level.FINER)) {
    	LOG.log(Level.FINER, "" + this.toString() + " / " + node);
    	LOG.log(Level.FINER, "isEventDispatchThread=" + SwingUtilities.isEventDispatchThread());
    }
  }

  /**
   * returns the number of chars to display in this field.
   * @return number of characters.
   */
  private int getNumberOfChars(IDANode node) {   
       int l_numberOfChars = 0;
       // Width rule when the NumberOfChars property is absent. Integers get at least 5 columns and
       // Float or Double at least 9, widened to the formatted current value. Strings get their
       // maximum length capped at 30.
       if (m_numberOfChars == null) {
        try {
          if (node.isNumber()) { 
            boolean l_bHasDigits = node.getNumber() instanceof Float || node.getNumber() instanceof Double;
            int l_calculatedNumberOfDigits = MIN_NUMBER_OF_CHARS + (l_bHasDigits ? PROP_DEFAULT_DECIMALDIGITS : 0);
            if (m_numberFormat != null) {
              l_numberOfChars = Math.max(m_numberFormat.format(node.getNumber()).length(), l_calculatedNumberOfDigits);
            } else {
              l_numberOfChars = Math.max(String.valueOf(node.getNumber()).length(), l_calculatedNumberOfDigits);
            }
          } else if (node.isString()) {
            l_numberOfChars = Math.min(node.getStringAttributes().getMaxLength(), MAX_NUMBER_OF_CHARS);
          }
        } catch (DAInvalidTypeException e) {
          LOG.log(Level.SEVERE, "Variable is not compatible with Control type.");
              m_errorHandler.logException(this, 
                              getContext(), 
                              getName(),
                              "Variable is not compatible with Control type.", e);
        }
      } else {
      	// A configured width is parsed as an integer and only raised to the minimum of 5; it has
      	// no upper cap.
      	l_numberOfChars = Integer.parseInt(m_numberOfChars);
      }
      // An error above leaves 0, so the minimum of 5 also covers that case.
      if (l_numberOfChars < MIN_NUMBER_OF_CHARS) {
      	l_numberOfChars = MIN_NUMBER_OF_CHARS;
      }
      return l_numberOfChars;
  }

  /**
   * initializes a Spinner
   * @return Spinner
   */
  private JComponent initSpinner() {

    // create a JSpinnerField and add the textfield to it
    m_spinner = new JSpinner();
    m_spinner.setName("spinner");
    m_spinner.setEditor(m_textField);

    double l_minvalue = 0.0d;
    double l_maxvalue = 0.0d;
    double l_value = 0.0d;
    IDANode l_node = null;
    // get min, max and value of the variables data type
    try {
      l_node = m_strategy.createTemplateNode();
      l_minvalue = l_node.getNumberAttributes().getMinValue().doubleValue();
      l_maxvalue = l_node.getNumberAttributes().getMaxValue().doubleValue();
      l_value = Double.parseDouble(String.valueOf(l_node.getNumber()));
    } catch (DAInvalidTypeException e) {
      LOG.log(Level.SEVERE, "Variable is not of type Number");
      m_errorHandler.logException(this, getContext(), getName(), "Variable is not of type Number", e);
    }

    // create spinner model
    m_spinner.setModel(new SpinnerNumberModel(l_value, l_minvalue, l_maxvalue, m_spinnerStepSize));

    // add listeners
    m_spinnerChangeListener = new SpinnerChangeListener();
    m_spinner.getModel().addChangeListener(m_spinnerChangeListener);

    m_spinnerFocusListener = new SpinnerFocusListener();
    m_spinner.addFocusListener(m_spinnerFocusListener);
    
    return m_spinner;
  }
  
  /**
   * Returns the Value for display.
   * @param node
   * @return String
   */
  protected String getDisplayValue(IDANode node) {
    String l_displayValue = null;
    try {
      if (node.isString()) {
        l_displayValue = node.getString();
      } else if (node.isNumber()) {
        // Numbers are converted to the current unit's presentation value before formatting.
        if (m_numberFormat != null) {
          if (m_currentUnit != null) {
            l_displayValue = m_numberFormat.format(m_currentUnit.toPresentationValue(node.getNumber()));
          } else {
            l_displayValue = m_numberFormat.format(node.getNumber());
          }
        } else {
          if (m_currentUnit != null) {
            l_displayValue = String.valueOf(m_currentUnit.toPresentationValue(node.getNumber()));
          } else {
            l_displayValue = String.valueOf(node.getNumber());
          }
        }
      } else if (node.isStruct() || node.isArray()) {
        // Struct and array nodes show the member at getMemberPath(), formatted by the same rules.
        l_displayValue = getDisplayValue(node.getChild(getMemberPath()));
      }

    } catch (DAInvalidTypeException e) {
      LOG.log(Level.SEVERE, "Variable is not compatible with Control type.");
      m_textField.setText(m_previousValue);
      m_errorHandler.logException(this, 
                      getContext(), 
                      getName(),
                      "Variable is not compatible with Control type.", e);
      
    } catch (DAInvalidPathException e) {
      LOG.log(Level.SEVERE, "Invalid path is specified.");
      m_errorHandler.logException(this, getContext(), getName(), "Invalid path is specified.", e);
    }
    // Null when the node could not be read.
    return l_displayValue;
  }
  
  @Override
  protected String getPrintValue() {
    
    String l_result = getDisplayValue(m_previousNode);
    // The unit label is appended only when a value and a unit exist.
    if (l_result != null & m_currentUnit != null) {
      l_result += " " + m_currentUnit.getLabel();
    }
    return l_result;
  }
  
  /**
   * {@inheritDoc}
   * @see de.galrivio.sopas.standardcontrols.BaseControl#getInfoDialogData()
   */
  @Override
  public List<DAInfoDialogData> getInfoDialogData() {
    IDANode l_node = m_strategy.createTemplateNode();
    DAInfoDialogData l_infoDialogData = new DAInfoDialogData(l_node);
    l_infoDialogData.setVariable(getVariable());
    l_infoDialogData.setCaption(getCaption());
    l_infoDialogData.setNumberFormat(m_numberFormat);
    l_infoDialogData.setUnit(m_currentUnit);
    return Collections.singletonList(l_infoDialogData);
  }

  /**
   * {@inheritDoc}
   * @see de.galrivio.sopas.standardcontrols.BaseControl#toString()
   */
  @Override
  public String toString() {
     // Also used in FINER log output of setTextContent.
     StringBuffer l_ret = new StringBuffer();

    if (getLabel() != null) {
      l_ret.append(getLabel().getText()).append(": ");
    }

    if (m_textField != null) {
      l_ret.append(m_textField.getText());
    }

    return l_ret.toString();
  }
  
  /**
   * Returns the necessary length for a UINTXX Hex-String, depending on the given maximum value.
   */
  static int getHexLength(long value) {
    // Rounds the hex digit count of the maximum up to a power of two, with at least two. For
    // example, 0xFF gives "ff", 2 digits, so 2; 0xFFFF gives 4; 0x1FFFF gives 5 digits, so 8; 0
    // gives "0", so 2. A negative maximum gives 16 digits, so 16.
    String l_hexString = Long.toHexString(value);
    int l_digits = l_hexString.length();
    int l_power = 1;
    while (l_digits > Math.pow(2, l_power)) {
      l_power++;
    }
    return (int) Math.pow(2, l_power);
  }

  
  /**
   * Pressing Enter in textfield listener.
   */
  private final class EditFieldActionListener implements ActionListener {
    /**
     * {@inheritDoc}
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(final ActionEvent event) {
      // Enter writes the text and then moves focus on.
      writeValue(m_textField.getText());
      m_textField.transferFocus();
    }
  }

  /**
   * TextField unit selector changed listener.
   */
  private final class EditFieldUnitSelectorListener extends DAUnitSelectorListener { 

    @Override
    public void availableUnitsChanged(final List<DAUnit> units) {
      // not implemented
    }
    
    @Override
    public void currentUnitChanged(DAUnit newCurrentUnit) {
      // A null unit leaves the current unit and text unchanged.
      if (newCurrentUnit == null) {
        // nothing to do
        return;
      }
      m_currentUnit = newCurrentUnit;
      try {
        Number l_value = m_currentUnit.toPresentationValue(m_previousNode.getNumber());
        if (m_previousNode.isNumber()) {
          if (m_frontEndUnit != null) {
            // The number format is recomputed because the new unit may carry its own format.
            setNumberFormat(m_previousNode, m_currentUnit);
            if (m_numberFormat != null) {
              m_textField.setText(m_numberFormat.format(l_value));
            } else {
              m_textField.setText(String.valueOf(l_value));
            }
            if (m_spinner != null) {
              setSpinnerFromTextField();
            }
          } 
        }
      } catch (DAInvalidTypeException e) {
        LOG.log(Level.SEVERE, "Variable is not compatible with Control type.");
        m_textField.setText(m_previousValue);
        m_errorHandler.logException(EditField.this,
                        getContext(),
                        getName(), 
                        "Variable is not compatible with Control type.", e);
      }
    }
  }

  /**
   * Spinner field change listener.
   */
  private final class SpinnerChangeListener implements ChangeListener {

    /**
     * {@inheritDoc}
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(final ChangeEvent e) {
      // Converted to '.' form so it can be compared with Double.toString of the model value.
      String l_oldValue = m_textField.getText().replaceAll(",", ".");

      // get the value of the model, not from the textfield, cause spinnerchanges do not fire an action
      Double l_value = (Double)m_spinner.getModel().getValue();
      String l_strValue = l_value.toString();

      if ((l_strValue != null) &&
                      (!l_strValue.equals(l_oldValue))) {
          String l_currentTxtContent = m_numberFormat.format(l_value);
          writeValue(l_currentTxtContent);
      }
    }
  }

  /**
   * Spinner focus change listener.
   */
  private final class SpinnerFocusListener implements FocusListener {

    /**
     * {@inheritDoc}
     * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
     */
    public void focusGained(final FocusEvent event) {
      //NOP
    }

    /**
     * {@inheritDoc}
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    public void focusLost(final FocusEvent event) {
      if (m_spinner != null) {

        // fetch value from spinner and convert (if needed, ... )
        String l_newValue = m_numberFormat.format(m_spinner.getValue());
        
        String l_oldValue = m_textField.getText();
        if ((l_oldValue == null) || (!l_oldValue.equals(l_newValue))) {
          m_textField.setText(l_newValue);
        }
        l_oldValue = ((Double) m_spinner.getValue()).toString();

        if ((l_oldValue == null) || (!l_oldValue.equals(l_newValue))) {
          m_spinner.getModel().setValue(Double.valueOf(l_newValue.replaceAll(",", ".")));
        }

      }
    }
  }

  /**
   * text field focus listener.
   */
  private final class EditFieldFocusListener implements FocusListener {
    /**
     * {@inheritDoc}
     * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
     */
    public void focusGained(final FocusEvent event) {
      // Stores the text on entry so an unchanged field is not written and errors can restore it.
      m_previousValue = m_textField.getText();
      // Selecting all makes typing replace the whole value.
      m_textField.selectAll();
    }

    /**
     * {@inheritDoc}
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    public void focusLost(final FocusEvent event) {
      if (m_spinner != null) {

        // fetch value from textfield and convert (if needed, ... )
        String l_txtContent = m_textField.getText();
        // The model needs a Double, so a ',' decimal separator is turned into '.'.
        l_txtContent = l_txtContent.replaceAll(",", ".");

        // set or change the value to the spinnerfield
        try {
          m_spinner.getModel().setValue(Double.valueOf(l_txtContent));
        } catch (NumberFormatException e) {
          // writeValue below parses the text with the number format and restores it on error.
        }
      }
      writeValue(m_textField.getText());
    }
  }

  /**
   * Document with a maximum string length.
   */
  private static class BoundTextDocument extends PlainDocument {
    /** serial version id */
    private static final long serialVersionUID = 1L;

    /** max length of the document */
    private int m_maxLength = -1;

    /**
     * Gets the maximum length of the document.
     * @return maximum length
     */
    public int getMaxLength() { return m_maxLength; }

    /**
     * Sets the maximum length of the document.
     * @param maxLength maximum length
     */
    public void setMaxLength(final int maxLength) { m_maxLength = maxLength; }

    /**
     * Inserts a string into the textfield.
     * @param off offset
     * @param str text to insert
     * @param attr attributes of the text to insert
     * @throws BadLocationException if the position of the text is invalid
     * @see PlainDocument#insertString(int, String, javax.swing.text.AttributeSet)
     */
    @Override
    public void insertString(final int off,
                             final String str,
                             final AttributeSet attr) throws BadLocationException {
      // A null insert is ignored instead of passed to PlainDocument.
      if (str == null) { return; }

      // -1 means unlimited. Otherwise inserts are accepted only while the document is shorter than
      // the maximum.
      if ((getMaxLength() == -1) || (super.getLength() < getMaxLength())) {
        super.insertString(off, str, attr);
      }
    }
  }

  /**
   * Changes the text field colors when the enabled state changes.
   */
  private class EnabledColorListener extends DAControlPolicyListener
  {
    
    /**
     * {@inheritDoc}.
     * @param enabled
     */
    @Override
    public void enabledChanged(final boolean enabled) {
      // A read-only configuration keeps the field disabled whatever the policy reports, and the
      // combined state is passed on.
      boolean l_newState = !getContext().getConfiguration().isReadOnly() && enabled;
      updateColors(l_newState);
      super.enabledChanged(l_newState);
    }

    /**
     * Changes the background and foreground of the textfield.
     * 
     * @param enabled is the component activated
     */
    public void updateColors(final boolean enabled) {
      // Always use same COLOR masks for EditFields
      m_textField.setForeground(enabled ? ACTIVE_FG : INACTIVE_FG);
      m_textField.setBackground(enabled ? ACTIVE_BG : INACTIVE_BG);
    }
  }
}
