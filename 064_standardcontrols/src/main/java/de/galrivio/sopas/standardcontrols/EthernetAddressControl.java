package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.control.api.IDAControlConfiguration;
import de.galrivio.sopas.control.api.IDAPopupMenu;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.strategy.StrategyFactory;
import de.galrivio.sopas.uiutils.JIPAddress;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * This class implements a control which is capable to handle Variables within the CID tree representing a Ethernet address.
 *
 */
public final class EthernetAddressControl extends ActiveControl {

  /**
   * Static variable for logging.
   */
  @SuppressWarnings("nls")
  private static final Logger LOG = Logger.getLogger(EthernetAddressControl.class.getName());

  /**
   * The color used to display the control as inactive.
   */
  private static final Color INACTIVE_BG = new Color(242, 247, 250);

  /**
   * The color used to display the control as inactive.
   */
  private static final Color INACTIVE_FG = new Color(132, 133, 137);

  /**
   * The color used to display the control as active.
   */
  private static final Color ACTIVE_BG = Color.WHITE;

  /**
   * The color used to display the control as active.
   */
  private static final Color ACTIVE_FG = Color.BLACK;

  /**
   * The address input component.
   */
  private JIPAddress m_ipAddress;

  /**
   * The number of the digital fields the Ethernet address is separated with.
   */
  private int m_iNumFields = 4;

  /**
   * The separating character between two digital fields.
   */
  private char m_chSeparator = '.';

  /**
   * The radix of the String representation of the address: 10 (decimal) or 16 (hexadecimal).
   */
  private int m_iFormat = 10;

  /**
   * Focus listener implementation.
   */
  private FocusListener m_focusListener;

  /**
   * Constructor.
   */
  public EthernetAddressControl() {
    super();
  }

  /**
   * Constructor.
   * @param errorHandler Reference to the error handler to use.
   * @param factory reference to strategy factory
   */
  public EthernetAddressControl(IControlExceptionHandler errorHandler, StrategyFactory factory) {
    super(errorHandler, factory);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void initializeVariables() {
    super.initializeVariables();
    IDAControlConfiguration l_configuration = getContext().getConfiguration();
    Map<String, String> l_properties = l_configuration.getProperties();

    try {
      // The field count comes from the variable's array length and replaces the default of 4. A
      // type error aborts initialization with a RuntimeException.
      m_iNumFields = m_strategy.createTemplateNode().getArrayLength();
    }
    catch (DAInvalidTypeException e) {
      LOG.log(Level.SEVERE, e.getLocalizedMessage());
      throw new RuntimeException(e.getLocalizedMessage(), e);
    }

    String l_strSeparator = l_properties.get("DividedSign"); //$NON-NLS-1$
    if ((l_strSeparator == null) || (l_strSeparator.length() == 0)) {
      String l_errorText =
          "Property \"DividedSign\" has not been specified - Assuming no divided sign"; //$NON-NLS-1$
      LOG.log(Level.SEVERE, l_errorText);
      m_errorHandler.logException(this, getContext(), l_errorText);
      // '\0' stands for "no separator" when passed to JIPAddress.
      m_chSeparator = '\0';
    }
    else {
      // Only the first character is used. For example "-:" gives '-'.
      m_chSeparator = l_strSeparator.charAt(0);
    }

    String l_strRepresentation = l_properties.get("AddressRepresentation");
    if ((l_strRepresentation == null) || (l_strRepresentation.length() == 0)) {
      String l_errorText =
          "Property \"AddressRepresentation\" has not been specified - Assuming decimal representation";
      LOG.log(Level.SEVERE, l_errorText);
      m_errorHandler.logException(this, getContext(), l_errorText);
      m_iFormat = 10;
    }
    else {
      // Any text other than exactly "Decimal" (case-sensitive) selects hexadecimal. For example
      // "decimal" gives 16.
      m_iFormat = l_strRepresentation.equals("Decimal") ? 10 : 16;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void initializeControl() {
    super.initializeControl();

    IDAPopupMenu l_popup = getPopupMenu();
    if (l_popup != null) {
      l_popup.registerComponent(m_ipAddress);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void terminateControl() {
    if (m_ipAddress != null) {
      IDAPopupMenu l_popup = getPopupMenu();
      if (l_popup != null) {
        l_popup.unregisterComponent(m_ipAddress);
      }
      if (m_focusListener != null) {
        m_ipAddress.removeFocusListener(m_focusListener);
      }
      m_focusListener = null;
      m_ipAddress = null;
    }
    super.terminateControl();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected JComponent createMainComponent() {
    // The component and its focus listener are created only once. Later calls just reload the
    // value from the template node.
    if (m_ipAddress == null) {
      String l_labelTxt = getLabel().getText();
      m_ipAddress = new JIPAddress(m_iNumFields, m_chSeparator, m_iFormat, l_labelTxt);

      m_ipAddress.setName(l_labelTxt);
      m_ipAddress.setForeground(ACTIVE_FG);
      m_ipAddress.setInactiveForeground(INACTIVE_FG);
      m_ipAddress.setBackground(ACTIVE_BG);
      m_ipAddress.setInactiveBackground(INACTIVE_BG);

      // Lose the focus and the value is sent back to the variable.
      m_focusListener = new FocusAdapter() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void focusLost(final FocusEvent e) {
          // Leaving the field is the only point at which edited input goes back to the device.
          writeValue();
        }

      };

      m_ipAddress.addFocusListener(m_focusListener);

      // Set focus traversal on ENTER.
      m_ipAddress.setFocusTraversalOnEnter(true);
    }

    final IDANode l_node = m_strategy.createTemplateNode();
    try {
      // Parse errors are only logged. The component is still returned, keeping its previous value.
      m_ipAddress.setValue(parseValue(l_node));
    }
    catch (DAInvalidPathException e) {
      LOG.log(Level.SEVERE, "Invalid path is specified.");
      m_errorHandler.logException(this, getContext(), getName(), "Invalid path is specified.", e);
    }
    catch (DAInvalidTypeException e) {
      LOG.log(Level.SEVERE, "Variable is not compatible with Control type.");
      m_errorHandler
          .logException(this, getContext(), getName(), "Variable is not compatible with Control type.", e);
    }

    return m_ipAddress;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void update(final IDANode value) {
    try {
      m_ipAddress.setValue(parseValue(value));
    }
    catch (DAInvalidPathException e) {
      LOG.log(Level.SEVERE, "Invalid path is specified.");
      m_errorHandler.logException(this, getContext(), getName(), "Invalid path is specified.", e);
    }
    catch (DAInvalidTypeException e) {
      LOG.log(Level.SEVERE, "Variable is not compatible with Control type.");
      m_errorHandler
          .logException(this, getContext(), getName(), "Variable is not compatible with Control type.", e);
    }
    // Runs even when parsing failed and the displayed value did not change.
    layoutOnValueChange();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean checkType(final IDANode value) {
    try {
      // value must be an array
      if (!value.isArray()) {
        return false;
      }

      // the first element must be a short number
      IDANode l_child = value.getChild(String.valueOf(0));
      if (l_child.isNumber() && l_child.getValue().getClass().equals(Short.class)) {
        return true;
      }
    }
    catch (DAException e) {
      String l_errorText = "Could not read variable value.";
      LOG.log(Level.SEVERE, l_errorText);
      m_errorHandler.logException(this, getContext(), l_errorText, e);
    }
    return false;
  }

  /**
   * Writes a valid entered value back to the device and reads the variable again.
   * Called by the focus listener.
   */
  private void writeValue() {
    try {
      // Invalid input is not written. read() in finally still runs whether nothing was written,
      // the write succeeded or it failed, so the variable is re-read in every case.
      if (m_ipAddress.isValueValid()) {
        IDANode l_node = m_strategy.createTemplateNode();
        short[] l_value = m_ipAddress.getValue();
  
        // Exactly m_iNumFields elements, "0" to "n-1", are set. The array from getValue() must
        // have at least that many entries.
        for (int i = 0; i < m_iNumFields; i++) {
          l_node.getChild(Integer.toString(i)).setNumber(l_value[i]);
        }
  
        m_strategy.write(l_node);
      }
    } catch (DAException e) {
      LOG.log(Level.SEVERE, "Error writing back the variable value.");
      m_errorHandler
          .logException(this, getContext(), getName(), "Error writing back the variable value.", e);
    } finally {
      m_strategy.read();
    }
  }

  /**
   * Used to transform a raw IDANode to an short[] value.
   * @param value IDANode to transform.
   * @return the parsed short Array.
   * @throws DAInvalidPathException if a path to an child fails
   * @throws DAInvalidTypeException if wrong type is detected
   */
  private short[] parseValue(final IDANode value) throws DAInvalidPathException, DAInvalidTypeException {
    short[] l_result = new short[m_iNumFields];
    for (int i = 0; i < m_iNumFields; i++) {
      IDANode l_child = value.getChild(String.valueOf(i));
      // shortValue() narrows: a number above 32767 wraps, for example 40000 becomes -25536.
      l_result[i] = l_child.getNumber().shortValue();
    }

    return l_result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getPrintValue() {
    StringBuilder l_result = new StringBuilder();
    short[] l_value = m_ipAddress.getValue();

    for (int i = 0; i < m_iNumFields; i++) {
      l_result.append(Short.toString(l_value[i]));
      if (i < (m_iNumFields - 1)) {
        l_result.append(".");
      }
    }

    return l_result.toString();
  }
}
