package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.control.api.DAControlPolicyListener;
import de.galrivio.sopas.control.api.IDAControlConfiguration;
import de.galrivio.sopas.control.api.IDAPopupMenu;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.strategy.StrategyFactory;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Shows an array node as one text field per element, with a label holding the divided sign between
 * neighbouring fields. The whole array is written back only when focus leaves every field and all
 * fields hold valid input.
 */
public final class NumberArrayControl extends ActiveControl
{

  private static final Logger LOG = Logger.getLogger(NumberArrayControl.class.getName());

  /** Name of the property for the divided sign */
  protected static final String PROP_DIVIDED_SIGN = "DividedSign";

  private static final String MISSING_DIVIDED_SIGN = "Property \"DividedSign\" has not been specified";

  /** Indicates the value type of the array elements. */
  private Class<?> m_childClass = null;

  /** The divided sign between the text fields that the array consists of. */
  private String m_dividedSign = null;

  /** Indicates whether the text fields have the focus. */
  private boolean m_focusGained;

  private NuberArrayInputVerifier m_inputVerifier = null;

  /** Forwards the events to the correct method of the component. */
  private NumberArrayKeyListener m_keyListener = null;

  private int m_maxEntries = -1;

  /** JPanel where all the text fields and the labels are placed. */
  private JPanel m_panel = null;

  /** Array of text fields; each text field contains one parameter. */
  private JTextField[] m_paramTextField = null;

  /** Array of previous values; one for each parameter. */
  private String[] m_previousValue = null;

  private NumberArrayTextFieldFocusListener m_textFieldFocusListener = null;

  private final DAControlPolicyListener m_viewConditionListener = new NumberArrayViewConditionListener();

  private boolean m_writeVariable;

  public NumberArrayControl()
  {
    super();
  }

  public NumberArrayControl(final IControlExceptionHandler errorHandler, final StrategyFactory factory)
  {
    super(errorHandler, factory);
  }

  @Override
  protected void initializeVariables()
  {
    super.initializeVariables();
    final IDAControlConfiguration l_configuration = getContext().getConfiguration();
    final Map<String, String> l_properties = l_configuration.getProperties();

    try
    {
      // The array length of the template fixes the number of fields. It must be set before
      // m_previousValue is sized below.
      final int l_length = m_strategy.createTemplateNode().getArrayLength();
      setMaxEntries(l_length);
    }
    catch (final DAInvalidTypeException e)
    {
      LOG.log(Level.SEVERE, e.getLocalizedMessage());
      throw new RuntimeException(e.getLocalizedMessage(), e);
    }

    m_previousValue = new String[getMaxEntries()];

    m_dividedSign = l_properties.get(PROP_DIVIDED_SIGN);
    if (m_dividedSign == null)
    {
      final String l_errorText = MISSING_DIVIDED_SIGN + " - Assuming no divided sign";
      LOG.log(Level.INFO, l_errorText);
      m_errorHandler.logException(this, getContext(), l_errorText);
      // With an empty sign the separator labels are empty, pasted text is never split, and the
      // print value uses a space instead.
      m_dividedSign = "";
    }
  }

  @Override
  protected void initializeControl()
  {
    super.initializeControl();
    initializePopup();
  }

  @Override
  protected JComponent createMainComponent()
  {
    // The panel is built once and reused until terminateControl clears it. If the template cannot
    // be created, null is returned.
    if (m_panel == null)
    {
      try
      {
        final IDANode l_value = m_strategy.createTemplateNode();

        // Field width and maximum length for every field come from the longer character count of
        // element 0's maximum and minimum values. For example, a maximum of 255 gives 3 characters.
        final int l_entrySize = Math.max(String.valueOf(getChildOfNode(l_value, 0).getNumberAttributes().getMaxValue()).length(),
          String.valueOf(getChildOfNode(l_value, 0).getNumberAttributes().getMinValue()).length());

        m_panel = new JPanel(new FlowLayout());
        m_panel.setOpaque(false);

        m_paramTextField = new JTextField[getMaxEntries()];
        m_textFieldFocusListener = new NumberArrayTextFieldFocusListener();
        m_keyListener = new NumberArrayKeyListener();
        m_inputVerifier = new NuberArrayInputVerifier();

        for (int i = 0; i < getMaxEntries(); i++)
        {
          final NumberArrayDocument l_controlDocument = new NumberArrayDocument();
          l_controlDocument.setMaxLength(l_entrySize);
          setPreviousValue(i, String.valueOf(getChildOfNode(l_value, i).getNumber()));
          m_paramTextField[i] = new JTextField(l_controlDocument, getPreviousValue(i), l_entrySize);
          m_paramTextField[i].setName(getName() + "_" + i);
          m_paramTextField[i].addFocusListener(m_textFieldFocusListener);
          m_paramTextField[i].addKeyListener(m_keyListener);
          m_paramTextField[i].setInputVerifier(m_inputVerifier);
          m_paramTextField[i].setHorizontalAlignment(SwingConstants.CENTER);

          // Places a separator before every field but the first, so n fields get n - 1 labels.
          if (i > 0)
          {
            final JLabel l_labelDiv = new JLabel(m_dividedSign);
            l_labelDiv.setName(getName() + "_divSign_" + i);
            m_panel.add(l_labelDiv);
          }
          m_panel.add(m_paramTextField[i]);
        }
      }
      catch (final DAException e)
      {
        LOG.log(Level.SEVERE, e.getLocalizedMessage());
      }
    }

    return m_panel;
  }

  @Override
  protected void terminateVariables()
  {
    m_dividedSign = null;
    setMaxEntries(-1);
    for (int i = m_previousValue.length - 1; i >= 0; i--)
    {
      setPreviousValue(i, null);
    }
    m_previousValue = null;
    super.terminateVariables();
  }

  @Override
  protected void terminateControl()
  {
    // Listeners are removed in reverse order before the references are cleared.
    for (int i = m_paramTextField.length - 1; i >= 0; i--)
    {
      if (m_paramTextField[i] != null)
      {
        if (m_textFieldFocusListener != null)
        {
          m_paramTextField[i].removeFocusListener(m_textFieldFocusListener);
        }
        if (m_keyListener != null)
        {
          m_paramTextField[i].removeKeyListener(m_keyListener);
        }
        m_paramTextField[i] = null;
      }
    }
    m_paramTextField = null;
    m_textFieldFocusListener = null;
    m_keyListener = null;
    m_inputVerifier = null;
    m_panel = null;
    super.terminateControl();
  }

  /**
   * Initializes the popup menu (if any). All components the popup menu is shown for have to be register here.
   */
  private void initializePopup()
  {
    final IDAPopupMenu l_popup = getPopupMenu();
    if (l_popup != null)
    {
      // Registers the panel and each field, so the popup also opens over the fields.
      l_popup.registerComponent(getComponent());
      for (int i = 0; i < m_paramTextField.length; i++)
      {
        l_popup.registerComponent(m_paramTextField[i]);
      }
    }
  }

  @Override
  public void update(final IDANode value)
  {
    try
    {
      final int l_maxEntries = getMaxEntries();
      for (int i = 0; i < l_maxEntries; i++)
      {

        final IDANode l_childOfNode = getChildOfNode(value, i);
        setPreviousValue(i, String.valueOf(l_childOfNode.getNumber()));
        final String l_previousValue = getPreviousValue(i);
        // setText passes through NumberArrayDocument, so received values are filtered by the same
        // length and range rules as typed input.
        m_paramTextField[i].setText(l_previousValue);
      }
    }
    catch (final DAInvalidPathException e)
    {
      final String l_errorText = "Invalid path is specified.";
      LOG.log(Level.SEVERE, l_errorText);
      m_errorHandler.logException(this, getContext(), getName(), l_errorText, e);
    }
    catch (final DAInvalidTypeException e)
    {
      final String l_errorText = "Variable is not compatible with Control type.";
      LOG.log(Level.SEVERE, l_errorText);
      m_errorHandler.logException(this, getContext(), getName(), l_errorText, e);
    }
    layoutOnValueChange();
  }

  @Override
  public boolean checkType(final IDANode value)
  {
    boolean l_checkType = false;

    l_checkType = value.isArray();

    try
    {
      if (l_checkType)
      {
        final IDANode l_child = getChildOfNode(value, 0);
        l_checkType = l_child.isNumber();
        // The element class is taken from element 0 only. The verifier and the document use it for
        // range checks, and it stays null until this method has run.
        m_childClass = l_child.getNumber().getClass();
      }
    }
    catch (final DAException e)
    {
      final String l_errorText = "Could not read variable value.";
      LOG.log(Level.SEVERE, l_errorText);
      m_errorHandler.logException(this, getContext(), l_errorText, e);
    }

    return l_checkType;
  }

  /**
   * Tries to parse the given value and set the value into the node.
   * 
   * @param node The Node which receives the value.
   * @param value The Value which should be written into the Node.
   * 
   * @throws DAInvalidValueException If the value is out of range.
   * @throws DAInvalidTypeException If the node is not a number type.
   * @throws ParseException If the value cannot be parsed.
   */
  private static void setParsedValue(final IDANode node, final String value) throws DAInvalidValueException, DAInvalidTypeException,
    ParseException
  {
    // The text is parsed as a double, then converted to the class of the number the node currently
    // holds. An out-of-range result throws DAInvalidValueException.
    final Number l_value = DAUtils.convertNumber(Double.valueOf(value), node.getNumber().getClass());
    node.setNumber(l_value);
  }

  /**
   * @return The Parameter value from the previous state.
   */
  protected final String getPreviousValue(final int index)
  {
    return m_previousValue[index];
  }

  @Override
  protected String getPrintValue()
  {
    final StringBuilder l_result = new StringBuilder();

    // An empty sign is printed as one space. For example, fields 1, 2 and 3 print as "1 2 3".
    String l_divSign = new String(m_dividedSign);
    if ("".equals(l_divSign))
    {
      l_divSign = " ";
    }

    final int l_length = this.getParamTextField().length;
    for (int i = 0; i < l_length; i++)
    {
      l_result.append(this.getParamTextField()[i].getText());
      if (i < l_length - 1)
      {
        l_result.append(l_divSign);
      }
    }

    return l_result.toString();
  }

  @Override
  protected DAControlPolicyListener getControlPolicyListener()
  {
    return m_viewConditionListener;
  }

  private IDANode getChildOfNode(final IDANode idaNode, final int i) throws DAInvalidPathException, DAInvalidTypeException
  {
    // The child path of an element is its index as a decimal string, for example "0" or "1".
    return idaNode.getChild(Integer.toString(i));
  }

  /**
   * @return m_dividedSign
   */
  private final String getDividedSign()
  {
    return m_dividedSign;
  }

  /**
   * @return the maxEntries
   */
  private final int getMaxEntries()
  {
    return m_maxEntries;
  }

  /**
   * @return the paramTextField
   */
  private final JTextField[] getParamTextField()
  {
    return m_paramTextField;
  }

  /**
   * @return the previousValue
   */
  private final String[] getPreviousValues()
  {
    return m_previousValue;
  }

  /**
   * @return m_focusGained
   */
  private final boolean isFocusGained()
  {
    return m_focusGained;
  }

  /**
   * Verifies the input for one of the text fields.
   * 
   * @param input The text field that should be verified.
   * @return true if the input is in the number range. Otherwise false.
   */
  private final boolean isInputValid(final JComponent input)
  {
    boolean l_retValue = false;

    for (int i = 0; i < getParamTextField().length; i++)
    {
      if (input.equals(getParamTextField()[i]))
      {
        final String l_text = getParamTextField()[i].getText();
        try
        {
          // Out-of-range and unparsable values are caught, logged and reported as invalid. A component
          // that is not one of the fields is also reported invalid.
          DAUtils.convertNumber(Double.valueOf(l_text), m_childClass);
          l_retValue = true;
        }
        catch (final DAInvalidValueException e)
        {
          final String l_errorText = "Variable value is out of Range.";
          LOG.log(Level.SEVERE, l_errorText);
          m_errorHandler.logException(this, getContext(), getName(), l_errorText, e);
        }
        catch (final NumberFormatException e)
        {
          final String l_errorText = "Variable value is not a number.";
          LOG.log(Level.SEVERE, l_errorText);
          m_errorHandler.logException(this, getContext(), getName(), l_errorText, e);
        }
        break;
      }
    }

    return l_retValue;
  }

  /**
   * @return m_writeVariable
   */
  private final boolean isWritingVariable()
  {
    return m_writeVariable;
  }

  /**
   * Resets the focusGained flag to false. It is reset, if the focus of one of the text fields has been lost.
   */
  private final void resetFocusGained()
  {
    m_focusGained = false;
  }

  /**
   * Resets the writeVariable flag to false. It is reset, if the value has been written back to the variable.
   */
  private final void resetWritingVariable()
  {
    m_writeVariable = false;
  }

  /**
   * Sets the focusGained flag to true. It is set, if the focus of one of the text fields has been gained.
   */
  private final void setFocusGained()
  {
    m_focusGained = true;
  }

  /**
   * @param maxEntries the maxEntries to set
   */
  private final void setMaxEntries(final int maxEntries)
  {
    this.m_maxEntries = maxEntries;
  }

  /**
   * @param index The index of the parameter.
   * @param value The String to set for the previous value.
   */
  private final void setPreviousValue(final int index, final String value)
  {
    this.m_previousValue[index] = value;
  }

  /**
   * Sets the writeVariable flag to true. It is set, if the value is written to the variable.
   */
  private final void setWritingVariable()
  {
    m_writeVariable = true;
  }

  /**
   * Writes the value to the variable in the server. The variable on the server will be updated, but the control UI will
   * still show an old value, unitll the variable has been received again.
   */
  private void writeValue()
  {
    try
    {

      // While a field has focus nothing is written.
      if (!isFocusGained())
      {
        final IDANode l_node = m_strategy.createTemplateNode();
        for (int i = 0; i < getMaxEntries(); i++)
        {

          try
          {

            setParsedValue(getChildOfNode(l_node, i), getParamTextField()[i].getText());

          }
          catch (final DAInvalidValueException e)
          {
            final String l_errorText = "Variable value is out of Range.";
            LOG.log(Level.SEVERE, l_errorText);
            getParamTextField()[i].setText(getPreviousValues()[i]);
            m_errorHandler.logException(this, getContext(), getName(), l_errorText, e);
          }
          catch (final DAInvalidTypeException e)
          {
            final String l_errorText = "Variable is not compatible with Control type.";
            LOG.log(Level.SEVERE, l_errorText);
            getParamTextField()[i].setText(getPreviousValues()[i]);
            m_errorHandler.logException(this, getContext(), getName(), l_errorText, e);
          }
          catch (final ParseException e)
          {
            final String l_errorText = "Not a valid insert position.";
            LOG.log(Level.SEVERE, l_errorText);
            getParamTextField()[i].setText(getPreviousValues()[i]);
            m_errorHandler.logException(this, getContext(), getName(), l_errorText, e);
          }
        }

        m_strategy.write(l_node);
      }
    }
    catch (final DAException e)
    {
      final String l_errorText = "Error writing back the variable value.";
      LOG.log(Level.SEVERE, l_errorText);
      for (int i = 0; i < getMaxEntries(); i++)
      {
        getParamTextField()[i].setText(getPreviousValues()[i]);
      }

      m_errorHandler.logException(this, getContext(), getName(), l_errorText, e);
    }
    finally
    {
      // Clearing the flag here lets the next focus loss write again, even after a failure.
      resetWritingVariable();
    }

  }

  /**
   * Verifies the input of the text fields before the focus is transferred.
   */
  private final class NuberArrayInputVerifier extends InputVerifier
  {

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.InputVerifier#verify(javax.swing.JComponent)
     */
    @Override
    public boolean verify(final JComponent input)
    {
      // Returning false keeps focus in the field, because Swing only transfers focus once the
      // verifier accepts the input.
      return isInputValid(input);
    }
  }

  /**
   * Special {@link PlainDocument} which check the length of the input not to be placed over the text field border.
   */
  private final class NumberArrayDocument extends PlainDocument
  {
    private static final long serialVersionUID = 1L;

    private int m_maxLength = -1;

    /**
     * @return The max length of the text field.
     */
    public int getMaxLength()
    {
      return m_maxLength;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.text.PlainDocument#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
     */
    @Override
    public void insertString(final int offset, final String stringValue, final AttributeSet attributes)
      throws BadLocationException
    {
      if (stringValue != null)
      {
        boolean l_skipFocus = false;
        final StringBuffer l_text = new StringBuffer(getText(0, getLength()));
        l_text.insert(offset, stringValue);
        if (l_text.toString().length() <= getMaxLength())
        {
          try
          {
            // Non-numeric text makes Double.valueOf throw NumberFormatException. Nothing here
            // catches it, so the document is left unchanged.
            DAUtils.convertNumber(Double.valueOf(l_text.toString()), m_childClass);
            super.insertString(offset, stringValue, attributes);
          }
          catch (final DAInvalidValueException e)
          {
            // Runs only when the document was empty before the insert, that is, when the whole
            // rejected text is the inserted string. The field is found by comparing each document
            // listener with the field's input method requests object. When one matches, that
            // field's previous value is inserted instead, and focus may move on below.
            if (l_text.toString().equals(stringValue))
            {
              for (int i = 0; i < getDocumentListeners().length; i++)
              {
                final DocumentListener l_documentListener = getDocumentListeners()[i];
                int j = 0;
                for (j = 0; j < getParamTextField().length; j++)
                {
                  if (l_documentListener == getParamTextField()[j].getInputMethodRequests())
                  {
                    l_skipFocus = true;
                    super.insertString(0, getPreviousValues()[j], attributes);
                    break;
                  }
                }
                if (j != getParamTextField().length)
                {
                  break;
                }
              }
            }
          }
        }
        else
        {
          // Text too long for one field is handled as a paste of the whole array. It is split only
          // when a divided sign is configured. The split always uses "." rather than the
          // configured sign, and the pasted string itself is never inserted into this document.
          if (!getDividedSign().equals(""))
          {
            int l_found = 0;
            int l_foundAtPosition = stringValue.indexOf(".");
            // Counts dots after index 0. A dot at index 0 makes indexOf return 0, which ends the
            // loop, so such a string is not split.
            while (l_foundAtPosition > 0)
            {
              l_found++;
              l_foundAtPosition = stringValue.indexOf(".", l_foundAtPosition + 1);
            }
            if (l_found == getMaxEntries() - 1)
            {
              l_found = 0;
              l_foundAtPosition = 0;
              while (l_found < getMaxEntries())
              {
                int l_nextPos = stringValue.indexOf(".", l_foundAtPosition);
                if (l_nextPos == -1)
                {
                  l_nextPos = stringValue.length();
                }
                // setText on a field goes back through that field's insertString, so each part is
                // again checked for length and range.
                getParamTextField()[l_found].setText(stringValue.substring(l_foundAtPosition, l_nextPos));
                l_found++;
                l_foundAtPosition = stringValue.indexOf(".", l_foundAtPosition) + 1;
              }

            }
          }
        }
        // Typing exactly the divided sign moves focus to the next field.
        if (stringValue.equals(getDividedSign()))
        {
          requestFocusForNextTextField();
        }
        // Focus moves on at full length only after the previous value was restored above, because
        // only that path sets l_skipFocus.
        if (l_text.toString().length() == getMaxLength() && offset == getMaxLength() - 1)
        {
          if (l_skipFocus)
          {
            requestFocusForNextTextField();
          }
        }
      }
    }

    /**
     * @param maxLength the maxLength to set
     */
    public void setMaxLength(final int maxLength)
    {
      this.m_maxLength = maxLength;
    }

    private void requestFocusForNextTextField()
    {
      for (int i = 0; i < getDocumentListeners().length; i++)
      {
        final DocumentListener l_documentListener = getDocumentListeners()[i];
        int j = 0;
        for (j = 0; j < getParamTextField().length; j++)
        {
          if (l_documentListener == getParamTextField()[j].getInputMethodRequests())
          {
            if (j < getParamTextField().length - 1)
            {
              getParamTextField()[j].transferFocus();

              break;
            }
          }
        }
        if (j != getParamTextField().length)
        {
          break;
        }
      }
    }
  }

  /**
   * Forwards the key input events to the correct methods of the component.
   */
  private final class NumberArrayKeyListener implements KeyListener
  {

    @Override
    public void keyPressed(final KeyEvent e)
    {

    }

    @Override
    public void keyReleased(final KeyEvent e)
    {
      // Escape restores the previous value of only the field that received the key.
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
      {
        for (int i = 0; i < getParamTextField().length; i++)
        {
          if (e.getSource().equals(getParamTextField()[i]))
          {
            getParamTextField()[i].setText(getPreviousValues()[i]);
            break;
          }
        }
      }
      if (e.getKeyCode() == KeyEvent.VK_ENTER)
      {
        // Enter always transfers focus from the last field, whichever field it was pressed in.
        getParamTextField()[getParamTextField().length - 1].transferFocus();
      }
    }

    @Override
    public void keyTyped(final KeyEvent e)
    {

    }
  }

  /**
   * Forwards the focus events to the correct methods of the component.
   */
  private final class NumberArrayTextFieldFocusListener implements FocusListener
  {

    @Override
    public void focusGained(final FocusEvent event)
    {
      // The field's current text becomes its previous value, so Escape reverts to the text it had
      // when it gained focus. Selecting all lets typing replace the whole value.
      setFocusGained();
      for (int i = 0; i < getParamTextField().length; i++)
      {
        if (event.getSource().equals(getParamTextField()[i]))
        {
          setPreviousValue(i, getParamTextField()[i].getText());
          getParamTextField()[i].selectAll();
          break;
        }
      }
    }

    @Override
    public void focusLost(final FocusEvent event)
    {
      // Moving focus between the fields of this control does not write. A write happens only when
      // no field owns focus, every field is valid and no write is already running.
      boolean l_focussed = false;
      boolean l_validInput = true;
      resetFocusGained();

      for (int i = 0; i < getMaxEntries(); i++)
      {
        // Validation stops at the first invalid field.
        l_validInput = l_validInput && isInputValid(getParamTextField()[i]);
        if (!l_validInput)
        {
          break;
        }
      }

      for (int i = 0; i < getMaxEntries(); i++)
      {
        l_focussed = l_focussed || getParamTextField()[i].isFocusOwner();
        if (l_focussed)
        {
          break;
        }
      }

      if (!l_focussed && l_validInput && !isWritingVariable())
      {
        setWritingVariable();
        // Previous values take the submitted text before writing, so Escape and error handling
        // restore what was submitted.
        for (int i = 0; i < getMaxEntries(); i++)
        {
          setPreviousValue(i, getParamTextField()[i].getText());
        }
        writeValue();
      }
    }

  }

  /**
   * A specific listener for a {@link NumberArrayControl}.
   */
  private class NumberArrayViewConditionListener extends DAControlPolicyListener
  {

    @Override
    public void enabledChanged(final boolean isEnabled)
    {
      // A read-only configuration keeps the fields disabled whatever the policy reports.
      final boolean l_isEnabled = !NumberArrayControl.this.getContext().getConfiguration().isReadOnly() && isEnabled;
      // Applied asynchronously through SwingUtil, because the policy change may arrive off the
      // event thread.
      SwingUtil.invokeThreadSafeDontWait(new Runnable()
      {

        @Override
        public void run()
        {
          for (int i = 0; i < getParamTextField().length; i++)
          {
            getParamTextField()[i].setEnabled(l_isEnabled);
          }
        }
      });
    }

    public void visibleChanged(final boolean isVisible)
    {
      SwingUtil.invokeThreadSafeDontWait(new Runnable()
      {

        @Override
        public void run()
        {
          NumberArrayControl.this.getComponent().setVisible(isVisible);
        }
      });
    }
  }
}
