package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.control.api.DAUnit;
import de.galrivio.sopas.control.api.DAUnitSelectorListener;
import de.galrivio.sopas.control.api.IDAUnitSelector;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.strategy.StrategyFactory;
import de.galrivio.sopas.utils.numberformats.AdjustableBaseFormat;

import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Provides read-only display of string or number values, presented with a large font in a non-editable field with gray text. This is a passive
 * control; meant to provide read-only information.
 * <p>
 */
public final class BigOutputField extends PassiveControl {

  /**
   * Logger
   */
  private static final Logger LOG = Logger.getLogger(BigOutputField.class.getName());

  /**
   * PROPERTY
   */
  static final String PROP_NUMBER_FORMAT = "NumberFormat";

  /**
   * PROPERTY
   */
  static final String PROP_TEXT_ALIGNMENT = "TextAlignment";

  /**
   * PROPERTY
   */
  static final String PROP_TEXT_WIDTH = "TextWidth";

  /**
   * DEFAULT VALUE
   */
  private static final int PROP_DEFAULT_TEXT_FIELD_WIDTH = 7;

  /**
   * DEFAULT VALUE
   */
  protected static final int PROP_DEFAULT_DECIMALDIGITS = 4;

  // instance variables //

  /**
   * Swing Component
   */
  private JTextField m_textField;

  /*
   * PROPERTY FIELDS
   */
  private String m_frontEndUnit = null;

  private NumberFormat m_numberFormat = null;

  private DAUnit m_currentUnit = null;

  private int m_textWidth = 0;

  private int m_textAlignment = 0;

  private BigOutputFieldUnitSelectorListener m_unitSelectorListener;

  // construction //

  /**
   * Creates a big output field.
   */
  public BigOutputField() {
  }

  /**
   * Creates a big output field with the given error handler.
   * 
   * @param errorHandler
   * @param factory
   */
  public BigOutputField(IControlExceptionHandler errorHandler, StrategyFactory factory) {
    super(errorHandler, factory);
  }

  // implementation //

  /** {@inheritDoc} */
  @Override
  protected void initializeControl() {

    // m_textWidth and m_textAlignment are used by createMainComponent, so every property here is
    // read before the base initialization at the end of this method.
    Map<String, String> l_map = getContext().getConfiguration().getProperties();

    // "FrontendUnit" may name a unit selector or a plain unit. setCurrentUnit throws if it names
    // neither.
    m_frontEndUnit = l_map.get("FrontendUnit");
    if (m_frontEndUnit != null) {
      setCurrentUnit();
    }

    String l_format = l_map.get(PROP_NUMBER_FORMAT);
    if (l_format != null) {
      // This configured format may still be replaced in setNumberFormat when the frontend unit
      // carries its own format.
      m_numberFormat = getContext().getNumberFormat(l_format);
    }

    String l_textWidth = l_map.get(PROP_TEXT_WIDTH);
    if (l_textWidth == null) {
      m_textWidth = PROP_DEFAULT_TEXT_FIELD_WIDTH;
    }
    else {
      // Interpreted as a column count. A non-numeric value throws NumberFormatException; it does
      // not fall back to the default of 7.
      m_textWidth = Integer.parseInt(l_textWidth);
    }

    // A missing value or "Trailing" gives TRAILING and "Center" gives CENTER, both
    // case-insensitive. Any other text, including misspellings, gives LEADING.
    String l_textAlignment = l_map.get(PROP_TEXT_ALIGNMENT);
    if (l_textAlignment == null) {
      m_textAlignment = SwingConstants.TRAILING;
    }
    else if ("Trailing".equalsIgnoreCase(l_textAlignment)) {
      m_textAlignment = SwingConstants.TRAILING;
    }
    else if ("Center".equalsIgnoreCase(l_textAlignment)) {
      m_textAlignment = SwingConstants.CENTER;
    }
    else {
      m_textAlignment = SwingConstants.LEADING;
    }

    // Now call base class' method since the BigOutputField instance is ready for construction
    super.initializeControl();
  }

  /** {@inheritDoc} */
  @Override
  protected void terminateControl() {
    if (m_unitSelectorListener != null) {
      IDAUnitSelector l_unitSelector = getContext().getUnitSelector(m_frontEndUnit);
      if (l_unitSelector != null) {
        l_unitSelector.removeUnitSelectorListener(m_unitSelectorListener);
      }
    }
    super.terminateControl();
  }

  /** {@inheritDoc} */
  @Override
  protected JComponent createMainComponent() {
    m_textField = new JTextField();
    // A 12-point font becomes 21 points on the label (12 * 1.75) and 27 on the field (12 * 2.25).
    scaleFont(getLabel(), 1.75f);
    scaleFont(m_textField, 2.25f);
    m_textField.setName(getLabel().getText());
    m_textField.setEditable(false);
    m_textField.setFocusable(false);
    m_textField.setBackground(Color.WHITE);
    m_textField.setForeground(Color.GRAY);
    m_textField.setColumns(m_textWidth);
    m_textField.setHorizontalAlignment(m_textAlignment);

    // set a temp node as previous node to avoid null checks elsewhere
    IDANode l_templateNode = m_strategy.createTemplateNode();
    setPreviousNode(l_templateNode);
    update(l_templateNode);

    return m_textField;
  }

  /** {@inheritDoc} */
  @Override
  public void update(IDANode value) {

    String l_value = getDisplayValue(value);
    m_textField.setText(l_value);
    m_textField.repaint();
  }

  /** {@inheritDoc} */
  @Override
  public boolean checkType(IDANode node) {
    // Accepts strings and any numeric node. Every other type is rejected.
    boolean l_checkType = false;
    l_checkType = node.isString();
    if (!l_checkType) {

      // Any kind of NUMBER like Float, Signed Integer, Unsigned Integer
      l_checkType = node.isNumber();
    }
    return l_checkType;
  }

  /*
   * Sets the current unit either from the unit selector named by the frontend unit property, whose changes are then listened to, or from the unit
   * of that name.
   */
  private void setCurrentUnit() {

    // A unit selector takes precedence over a plain unit of the same name. Only with a selector
    // does the field follow later unit changes, through the listener.
    if (getContext().getUnitSelector(m_frontEndUnit) != null) { // Checks if unitselector
      IDAUnitSelector l_unitSelector = getContext().getUnitSelector(m_frontEndUnit);
      m_currentUnit = l_unitSelector.getCurrentUnit();
      m_unitSelectorListener = new BigOutputFieldUnitSelectorListener();
      l_unitSelector.addUnitSelectorListener(m_unitSelectorListener);
    }
    else {
      if (getContext().getUnit(m_frontEndUnit) == null) {
        m_currentUnit = null;
        LOG.log(Level.SEVERE, "No unit has been specified.");
        m_errorHandler.logException(this, getContext(), "No unit has been specified.");
        throw new IllegalArgumentException("No unit has been specified.");
      }
      else {
        m_currentUnit = getContext().getUnit(m_frontEndUnit); // otherwise Unit is set
      }
    }
  }

  /**
   * Runs on every numeric display. Without a frontend unit, the unit is taken from the physical
   * unit of m_previousNode, not from the node passed in. With a frontend unit, the unit's own
   * format overrides any configured one. The fallback is base 10 for integer types and 4 decimal
   * digits for float types. A number class that is neither leaves the format null. Once set, the
   * format is kept across calls.
   */
  private void setNumberFormat(IDANode node) throws DAInvalidTypeException {

    if (m_frontEndUnit == null) {
      // Check unit availability
      if (m_previousNode.isNumber()) { // Since unit information can be read only from a number type node I have to check if it is a number before  reading the unit

        try {
          String l_physicalUnit = m_previousNode.getNumberAttributes().getPhysicalUnit();
          if (l_physicalUnit != null) {
            m_currentUnit = createUnit(l_physicalUnit);
          }
        }
        catch (DAInvalidTypeException e) {
          throw new RuntimeException("Number node has no NumberAttributes!");
        }
      }
    }
    else {
      if (m_currentUnit != null && m_currentUnit.getNumberFormat() != null) { // Number format of the unit has been specified
        m_numberFormat = m_currentUnit.getNumberFormat();
      }
    }

    if (m_numberFormat == null) {
      if (AdjustableBaseFormat.isValidIntegerType(node.getNumber().getClass())) {
        m_numberFormat = AdjustableBaseFormat.getIntegerFormat(AdjustableBaseFormat.BASE_10, node.getNumber().getClass());
      }
      else if (AdjustableBaseFormat.isValidFloatType(node.getNumber().getClass())) {
        m_numberFormat = AdjustableBaseFormat.getFloatFormat(node.getNumber().getClass(), PROP_DEFAULT_DECIMALDIGITS);
      }
    }

  }

  protected void scaleFont(JComponent comp, float factor) {
    Font l_oldFont = comp.getFont();
    // The cast truncates, so fractional point sizes are dropped.
    Font l_newFont = new Font(l_oldFont.getName(), l_oldFont.getStyle(), (int) (factor * l_oldFont.getSize()));
    comp.setFont(l_newFont);
  }

  /**
   * Returns the given value as a display string.
   * <p>
   * 
   * @return The given value as a display string
   */
  private String getDisplayValue(IDANode node) {
    // The unit label is appended after any value, even a string value. If a DAInvalidTypeException
    // occurs, the text built so far is kept and the label is still appended. A node that is
    // neither string nor number yields an empty string or only the label.
    StringBuffer l_value = new StringBuffer();
    try {
      if (node.isString()) {
        l_value.append(node.getString());
      }
      else if (node.isNumber()) {
        setNumberFormat(node);
        if (m_numberFormat != null) {
          if (m_currentUnit != null) { // In case a unit specified
            // The raw value is converted to the presentation unit before it is formatted.
            l_value.append(m_numberFormat.format(m_currentUnit.toPresentationValue(node.getNumber())));
          }
          else {
            // value to be displayed using only the format

            l_value.append(m_numberFormat.format(node.getNumber()));
          }

        }
        else {
          if (m_currentUnit != null) { // In case a unit specified
            l_value.append(String.valueOf(m_currentUnit.toPresentationValue(node.getNumber())));
          }
          else {
            // don't know what to do with value to be displayed use toString operation

            l_value.append(String.valueOf(node.getNumber()));
          }
        }
      }
    }
    catch (DAInvalidTypeException e) {
      LOG.log(Level.SEVERE, "Variable is not of type String");
      m_errorHandler.logException(this, getContext(), getName(), "Variable is not of type String", e);
    }
    if (m_currentUnit != null) {
      l_value.append(new StringBuilder(" ").append(m_currentUnit.getLabel()).toString());
    }
    return l_value.toString();
  }

  /**
   * Get value as string for printing.
   * <p>
   * 
   * @return safe string, might be {@code null} if no value is available
   */
  @Override
  protected String getPrintValue() {
    String l_result = null;

    // Stays null until a previous node has been set.
    if (m_previousNode != null) {
      l_result = getDisplayValue(m_previousNode);
    }
    return l_result;
  }

  // INNER CLASS : Listener Class for adding a UnitSelectorListener to BigOutputField //

  private final class BigOutputFieldUnitSelectorListener extends DAUnitSelectorListener {

    public void currentUnitChanged(DAUnit newCurrentUnit) {
      // A null unit is ignored and the current unit is kept.
      if (newCurrentUnit == null) {
        return;
      }
      m_currentUnit = newCurrentUnit;
      // Redisplays the last node in the newly selected unit.
      update(m_previousNode);
    }

    public void availableUnitsChanged(List<DAUnit> units) {
    }
  }

}
