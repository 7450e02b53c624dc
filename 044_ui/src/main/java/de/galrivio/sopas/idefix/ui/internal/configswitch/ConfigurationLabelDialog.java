/*
 * Modal dialog with one text field for naming a configuration: with no label it works in add mode
 * and suggests an unused generated name, with a label it works in edit mode and starts from that
 * label. The OK state is bound to the name check combined with the manager being enabled and the
 * add or update flag for the mode not being set. Used names are captured once in the constructor
 * and every check runs against that copy.
 */
package de.galrivio.sopas.idefix.ui.internal.configswitch;

import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfigurationManager;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.stage.Window;

/**
 * Dialog to enter a label for a new configuration or to edit the label of an existing one.
 */
class ConfigurationLabelDialog
  extends Dialog
{
  private final IDFXConfigurationManager m_configManager;
  private final Set<String> m_usedNames;
  private final TextField m_labelText;
  private final boolean m_isEditing;

  ConfigurationLabelDialog(Window p_owner, String p_dialogTitle, IDFXConfigurationManager p_configManager)
  {
    this(p_owner, p_dialogTitle, p_configManager, null);
  }

  ConfigurationLabelDialog(Window p_owner, String p_dialogTitle, IDFXConfigurationManager p_configManager, String p_label)
  {
    super(p_owner, true, false, p_dialogTitle);

    m_configManager = Objects.requireNonNull(p_configManager, "configManager must not be null");
    // A snapshot: configurations added or renamed while the dialog is open are not seen by the
    // check.
    m_usedNames = Util.getJobNamesInUse(m_configManager);
    // In add mode the field starts with the first free generated name, for example the prefix
    // followed by " 2" when " 0" and " 1" are taken.
    m_labelText = new TextField(Optional.ofNullable(p_label).orElse(Util.findNewJobName(m_configManager)));
    m_labelText.setId("configNameTextField");
    // The mode depends only on whether a label was passed, not on its contents.
    m_isEditing = p_label != null;
  }

  @Override
  protected Node createContent()
  {
    // Re-evaluated on every text change, so the OK state and the field's error tooltip follow each
    // keystroke.
    BooleanBinding l_jobnameValidBinding = Bindings.createBooleanBinding(
        () -> Util.isValidJobName(m_labelText.getText(), m_usedNames), m_labelText.textProperty());

    Util.attachJobNameValidation(m_labelText, l_jobnameValidBinding, m_usedNames);

    // Edit mode depends on updateConfigurationDisabled, add mode on addConfigurationDisabled.
    if(m_isEditing) {
      validProperty().bind(
          l_jobnameValidBinding.and(m_configManager.enabledProperty())
              .and(m_configManager.updateConfigurationDisabledProperty().not())
      );
    } else {
      validProperty().bind(
          l_jobnameValidBinding.and(m_configManager.enabledProperty())
              .and(m_configManager.addConfigurationDisabledProperty().not())
      );
    }

    return m_labelText;
  }

  @Override
  protected void loadData()
  {
    m_labelText.requestFocus();
    // Selecting the whole text lets the first keystroke replace the suggestion.
    m_labelText.selectAll();
  }

  /**
   * Returns the label.
   *
   * @return the entered label.
   */
  public String getLabel()
  {
    // The raw field text, read by callers after showModal returns OK.
    return m_labelText.getText();
  }
}
