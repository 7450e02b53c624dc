package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.strategy.StrategyFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * The checkbox control can be connected to a "boolean" type variable and displays the variable's state as a selected (true) or unselected (false)
 * checkbox.
 * <p>
 * 
 */
public final class CheckBox extends ActiveControl {

  private static final Logger LOG = Logger.getLogger(CheckBox.class.getName());

  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CheckBox.class);

  // instance variables //

  private JCheckBox m_checkbox;

  private CheckBoxActionListener m_checkBoxActionListener;

  private boolean m_bPropagateSelectionChanges = true;

  // construction //

  /**
   * Creates a checkbox control.
   */
  public CheckBox() {
    super();
  }

  /**
   * Creates a checkbox control with given error handler.
   * 
   * @param errorHandler Error Handler
   * @param factory Strategy Factory
   */
  public CheckBox(IControlExceptionHandler errorHandler, StrategyFactory factory) {
    super(errorHandler, factory);
  }

  // implementation //

  /** {@inheritDoc} */
  @Override
  protected void initializeControl() {
    super.initializeControl();

    getPopupMenu().registerComponent(m_checkbox);
  }

  /** {@inheritDoc} */
  @Override
  protected void terminateControl() {
    if (m_checkbox != null) {
      getPopupMenu().unregisterComponent(m_checkbox);
    }

    // m_checkbox is non-null whenever the listener is non-null, because createMainComponent
    // creates both together.
    if (m_checkBoxActionListener != null) {
      m_checkbox.removeActionListener(m_checkBoxActionListener);
    }

    super.terminateControl();
  }

  /** {@inheritDoc} */
  @Override
  protected JComponent createMainComponent() {
    m_checkbox = new JCheckBox();
    m_checkbox.setOpaque(false);
    m_checkbox.setSelected(false);
    String l_name = getLabel().getText();
    // A null or empty label falls back to "ckbx" as the component name.
    if (l_name == null || (l_name != null && "".equals(l_name))) {
      l_name = "ckbx";
    }
    m_checkbox.setName(l_name);
    m_checkBoxActionListener = new CheckBoxActionListener();
    m_checkbox.addActionListener(m_checkBoxActionListener);
    return m_checkbox;
  }

  /** {@inheritDoc} */
  @Override
  public boolean checkType(IDANode value) {
    return value.isBoolean();
  }

  /** {@inheritDoc} */
  @Override
  public void update(IDANode value) {
    // A non-boolean node is reported, and the checkbox then shows as unselected.
    boolean l_state = false;
    try {
      l_state = value.getBoolean();
    }
    catch (DAInvalidTypeException e) {
      LOG.log(Level.SEVERE, "Variable is not of type boolean");
      m_errorHandler.logException(this, getContext(), getName(), "Variable is not of type boolean", e);
    }
    // The flag makes the action listener ignore events while the state is set from the variable,
    // so updates are never written back as user input. Do not reorder these three lines.
    m_bPropagateSelectionChanges = false;
    m_checkbox.setSelected(l_state);
    m_bPropagateSelectionChanges = true;

    layoutOnValueChange();
  }

  /**
   * Each write builds a fresh template node and sets only its boolean value.
   */
  private void writeValue(boolean value) {
    try {
      IDANode l_node = m_strategy.createTemplateNode();
      l_node.setBoolean(Boolean.valueOf(value).booleanValue());
      m_strategy.write(l_node);
    }
    catch (DAInvalidTypeException e) {
      LOG.log(Level.SEVERE, "Variable is not compatible with Control type.");
      m_errorHandler.logException(this, getContext(), getName(), "Variable is not compatible with Control type.", e);
    }
  }

  /**
   * Get value as string for printing.
   * <p>
   * 
   * @return safe string, might be <code>null</code> if the value is not boolean
   */
  @Override
  protected String getPrintValue() {
    String l_result = null;
    // m_previousNode must be non-null here. A node that is not boolean prints as null.
    if (m_previousNode.isBoolean()) {
      try {
        if (m_previousNode.getBoolean()) {
          l_result = RES.getString("Print.Boolean.True");
        }
        else {
          l_result = RES.getString("Print.Boolean.False");
        }
      }
      catch (DAInvalidTypeException e) {
        throw new RuntimeException("Internal Error: caught DAInvalidTypeException although we checked the type in advance.");
      }
    }
    return l_result;
  }

  /**
   * Returns the checkbox instance of this control.
   * 
   * @return The checkbox instance
   */
  public JCheckBox getCheckbox() {
    return m_checkbox;
  }

  // inner classes //

  /**
   * Handles checkbox actions.
   * 
   * NOTE: will not handle key events.
   */
  private final class CheckBoxActionListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
      // Only user-driven changes reach the variable. Changes made inside update are suppressed by
      // the flag.
      if (m_bPropagateSelectionChanges) {
        writeValue(m_checkbox.isSelected());
      }
    }
  }

}
