/*
 * Modal dialog that shows a message and a name field prefilled with an unused generated name. The
 * OK state is the name check ANDed with the manager being enabled and adding not being disabled.
 * On apply, the name is handed to the manager, which answers through callbacks: on success the new
 * configuration is found by its id in the manager's list and made active, on failure the error is
 * logged. The dialog reports success right away and does not wait for either callback.
 */
package de.galrivio.sopas.idefix.ui.internal.configswitch;

import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfiguration;
import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfigurationManager;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

/**
 * Dialog to add a new configuration.
 * <p>
 * The entered name is only accepted while the {@link IDFXConfigurationManager} is enabled and
 * <code>addConfigurationDisabled</code> is not set. The added configuration becomes the active one.
 */
public final class NewConfigurationDialog
  extends Dialog
{
  private static final Logger LOG = Logger.getLogger(NewConfigurationDialog.class.getName());
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(NewConfigurationDialog.class);

  private final IDFXConfigurationManager m_configurationManager;
  /**
   * Captured once at construction; the name check does not see later additions.
   */
  private final Set<String> m_usedJobNames;
  /**
   * Not final because the field is only created in createContent.
   */
  private TextField m_labelText;
  /**
   * Held as a property so the same value drives both the error styling and the OK state.
   */
  private BooleanProperty m_jobNameValidProperty = new SimpleBooleanProperty();

  public NewConfigurationDialog(Window p_owner, IDFXConfigurationManager p_configurationController)
  {
    super(p_owner, true, false, RES.getString("new.configuration.dialogtitle"), RES.getString("new.configuration.title"));

    m_configurationManager = p_configurationController;
    m_usedJobNames = Util.getJobNamesInUse(m_configurationManager);
  }

  @Override
  protected Node createContent()
  {
    Label l_message = new Label(RES.getString("new.configuration.message"));
    l_message.setWrapText(true);

    // The first free name of the form prefix plus " 0", " 1" and so on; with " 0" and " 1" taken
    // it becomes " 2".
    m_labelText = new TextField(Util.findNewJobName(m_configurationManager));
    m_labelText.setId("configNameTextField");

    m_jobNameValidProperty.bind(
        Bindings.createBooleanBinding(() -> Util.isValidJobName(m_labelText.getText(), m_usedJobNames),
          m_labelText.textProperty())
    );

    Util.attachJobNameValidation(m_labelText, m_jobNameValidProperty, m_usedJobNames);

    validProperty().bind(
        m_jobNameValidProperty.and(m_configurationManager.enabledProperty())
          .and(m_configurationManager.addConfigurationDisabledProperty().not())
    );

    // Message above the field with 7 pixels between them.
    return new VBox(7, l_message, m_labelText);
  }

  @Override
  protected void loadData()
  {
    m_labelText.requestFocus();
    m_labelText.selectAll();
  }

  @Override
  protected boolean applyChanges()
  {
    // Returning true closes the dialog immediately; the outcome arrives later through the two
    // callbacks.
    m_configurationManager.addConfiguration(m_labelText.textProperty().get(), (id) -> handleConfigurationAdded(id),
      (e) -> handleAddConfigurationFailed(e));

    return true;
  }

  private void handleConfigurationAdded(Number p_id)
  {
    for(IDFXConfiguration l_config : m_configurationManager.getConfigurations()) {
      // Linear search by id; if no configuration has that id yet, nothing is activated.
      if(l_config.getId() == p_id.intValue()) {
        m_configurationManager.setActiveConfiguration(l_config);
        break;
      }
    }
  }

  private void handleAddConfigurationFailed(Exception p_exception)
  {
    // A one-line warning with the message, and the full stack trace only at FINEST.
    LOG.log(Level.WARNING, new StringBuilder("Failed to add configuration: ").append(p_exception.getMessage()).toString());
    LOG.log(Level.FINEST, "Failed to add configuration.", p_exception);
  }
}
