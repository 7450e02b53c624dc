/*
 * Shows a choice variable of the device as a Swing combo box whose items, labels and optional
 * icons come from an EnumModel. initializeVariables stores the label parameter, and
 * initializeControl builds the model from it before the box is created. A selection made by the
 * user goes through ComboBoxActionListener to the model. Values coming from the model or device
 * are written into the box with m_bPropagateSelectionChanges set to false, so they are not sent
 * back.
 */
package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.control.api.IDAResources;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.standardcontrols.common.EnumModel;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.common.IEnumModelListener;
import de.galrivio.sopas.standardcontrols.strategy.StrategyFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;

/**
 * A ComboBox Control consists of a combobox extended by a label.
 *
 */
public final class ComboBox extends ActiveControl {
  /**
   * Static variable for logging
   */
  @SuppressWarnings("nls")
  private static final Logger LOG = Logger.getLogger(ComboBox.class.getName());

  /**
   * Configuration property name for "show icons" configuration
   */
  static final String PROP_SHOW_ICONS = "ShowIcons"; //$NON-NLS-1$

  /**
   * Configuration property name for "replacement labels" configuration.
   */
  static final String PROP_LABEL_PROVIDER = "LabelProvider"; //$NON-NLS-1$

  /**
   * enum model.
   */
  private EnumModel m_model;

  /**
   * combobox reference.
   */
  private JComboBox<IDAChoice> m_combobox;

  /**
   * show-icons-configuration.
   */
  private boolean m_showIcons = false;

  /**
   * listener instance for enum model changes.
   */
  private final IEnumModelListener m_enumListener;

  /**
   * action listener instance for combo box selection changes.
   */
  private ComboBoxActionListener m_comboBoxActionListener;

  /**
   * input string from config dialog.
   */
  private String m_replacementLabelsParam = null;

  /**
   * decides if the selection (-callback) should cause an action of the enum model object.
   */
  private boolean m_bPropagateSelectionChanges = true;

  /**
   * Constructor.
   */
  public ComboBox() {
    super();
    // Created in the constructor so the final field exists before initializeControl registers it
    // and terminateControl removes it.
    m_enumListener = new EnumModelListener();
  }
  
  /**
   * Constructor.
   * @param errorHandler Reference to the error handler to use.
   * @param factory reference to strategy factory
   */
  public ComboBox(IControlExceptionHandler errorHandler, StrategyFactory factory) {
    super(errorHandler, factory);
    m_enumListener = new EnumModelListener();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void initializeVariables() {
    // Must be set before initializeControl, which hands it to the EnumModel. A missing property
    // leaves null and is passed on as is.
    m_replacementLabelsParam = getContext().getConfiguration().getProperties().get(PROP_LABEL_PROVIDER);

    super.initializeVariables();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void initializeControl() {
    // parseBoolean gives false for null or any text other than "true" in any letter case, so
    // leaving out the property turns icons off.
    m_showIcons = Boolean.parseBoolean(getContext().getConfiguration().getProperties().get(PROP_SHOW_ICONS));

    IDAResources l_resources = getContext().getResources();
    DefaultEnumAccess l_enumAccess = new DefaultEnumAccess(l_resources, m_showIcons);
    // createMainComponent and the renderer read m_model, so the model has to exist before the main
    // component is built.
    m_model = new EnumModel(l_enumAccess, getContext(), m_replacementLabelsParam);
    m_model.addEnumModelListener(m_enumListener);
    super.initializeControl();

    // m_combobox is only assigned in createMainComponent, so that method must have run before this
    // line.
    getPopupMenu().registerComponent(getLabel());
    getPopupMenu().registerComponent(m_combobox);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void terminateControl() {
    // The null checks let termination run even when the control was never fully built.
    if (m_combobox != null) {
      if (m_comboBoxActionListener != null) {
        m_combobox.removeActionListener(m_comboBoxActionListener);
      }
    }
    if (m_model != null) {
      if (m_enumListener != null) {
        m_model.removeEnumModelListener(m_enumListener);
      }
    }

    if ((getPopupMenu() != null) && (getLabel() != null)) {
      getPopupMenu().unregisterComponent(getLabel());
    }
    if ((getPopupMenu() != null) && (m_combobox != null)) {
      getPopupMenu().unregisterComponent(m_combobox);
    }

    super.terminateControl();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected JComponent createMainComponent() {
    JComponent l_component = null;
    m_combobox = new JComboBox<>();
    m_combobox.setName(getLabel().getText());
    IDAChoice[] l_choices = m_model.getChoices();

    // Items are added in the model's order. An empty choice array leaves the box empty.
    for (int i = 0; i < l_choices.length; i++) {
      m_combobox.addItem(l_choices[i]);
    }

    InnerRenderer l_renderer = new InnerRenderer();
    m_combobox.setRenderer(l_renderer);
    l_component = m_combobox;

    // The listener is attached after filling the box. Adding the first item to an empty JComboBox
    // selects it and fires an action event, which would otherwise write that choice to the model.
    m_comboBoxActionListener = new ComboBoxActionListener();
    m_combobox.addActionListener(m_comboBoxActionListener);

    return l_component;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void update(final IDANode value) {
    try {
      // setSelectedItem fires actionPerformed, and the false flag keeps that event from pushing
      // the incoming value back into the model.
      m_bPropagateSelectionChanges = false;
      m_combobox.setSelectedItem(value.getChoice());
      m_bPropagateSelectionChanges = true;
      // Runs only when the value was a choice. For other types the catch just logs the error.
      layoutOnValueChange();
    }
    catch (DAInvalidTypeException e) {
      LOG.log(Level.SEVERE, "Variable is not of type Choice"); //$NON-NLS-1$
      m_errorHandler.logException(this, getContext(), getName(), "Variable is not of type Choice", e); //$NON-NLS-1$
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean checkType(final IDANode value) {
    return value.isChoice();
  }

  /**
   * Returns the variable listener of the enum model.
   */
  protected DAVariableListener getVariableListener() {
    return m_model.getVariableListener();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getPrintValue() {
    // getSelectedItem returns Object, hence the cast. The model supplies the same label the
    // renderer shows.
    return m_model.getLabelForChoice((IDAChoice) m_combobox.getSelectedItem());
  }

  /**
   * Action listener implementation for the combo box.
   *
   */
  private final class ComboBoxActionListener implements ActionListener {
    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
      // The flag is false only while update or choiceChanged set the selection in code.
      if (m_bPropagateSelectionChanges) {
        m_model.setSelectedChoice((IDAChoice) m_combobox.getSelectedItem());
      }
    }
  }

  /**
   * This implementation updates the combo if the available choices have changed.
   *
   */
  private final class EnumModelListener implements IEnumModelListener {
    /**
     * {@inheritDoc}
     */
    @Override
    public void availableChoicesChanged(final IDAChoice[] choices) {
      IDAChoice[] l_choices = choices;
      // removeAllItems and addItem fire action events, so the listener is detached while the box
      // is rebuilt. Without this, transient selections would reach the model.
      m_combobox.removeActionListener(m_comboBoxActionListener);
      Object l_selection = m_combobox.getSelectedItem();
      m_combobox.removeAllItems();
      for (int i = 0; i < l_choices.length; i++) {
        m_combobox.addItem(l_choices[i]);
      }
      // A non-editable JComboBox ignores a selection that is not in its list. If the old choice is
      // gone from the new list, the first new item stays selected and the model is not told.
      m_combobox.setSelectedItem(l_selection);
      m_combobox.addActionListener(m_comboBoxActionListener);
    }

    @Override
    public void choiceChanged(IDAChoice choice) {
      // Same suppression as in update, so a choice reported by the model is not sent back to it.
      m_bPropagateSelectionChanges = false;
      m_combobox.setSelectedItem(choice);
      m_bPropagateSelectionChanges = true;
    }
  }

  /**
   * Renderer showing the labels and, if configured, the icons of the choices.
   *
   */
  private class InnerRenderer extends DefaultListCellRenderer {
    /**
     * Override DefaultListCellRenderer method.
     *
     * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int,
     *      boolean, boolean)
     */
    @Override
    public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
        final boolean isSelected, final boolean cellHasFocus) {
      JLabel l_component = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      // The cell is opaque only while the box is enabled. A disabled box therefore shows the
      // background behind the cell.
      l_component.setOpaque(m_combobox.isEnabled());
      l_component.setHorizontalAlignment(SwingConstants.LEFT);
      l_component.setVerticalAlignment(SwingConstants.CENTER);

      // The icon is looked up by the label text, not by the choice.
      String l_label = m_model.getLabelForChoice((IDAChoice) value);
      if (m_showIcons) {
        ImageIcon l_icon = m_model.getIconForLabel(l_label);
        // The superclass clears the icon for non-Icon values, so with no icon found the cell shows
        // text only.
        if (l_icon != null) {
          l_component.setIcon(l_icon);
        }
      }
      l_component.setText(l_label);
      return l_component;
    }
  }
}
