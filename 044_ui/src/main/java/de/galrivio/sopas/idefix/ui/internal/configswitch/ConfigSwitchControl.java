/*
 * Drives a menu button that shows the active configuration's name and image and lists every
 * configuration so the user can switch between them, followed by "manage" and "new" entries whose
 * actions come from the manager. All wiring happens in initialize, after FXML injection: disable
 * states are bound to the manager's flags, the current active configuration is shown once and then
 * tracked by a listener, and the menu is rebuilt from scratch whenever the configuration list is
 * invalidated. The resource bundle saved during initialize supplies the placeholder text shown
 * when no configuration is active.
 */
package de.galrivio.sopas.idefix.ui.internal.configswitch;

import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfiguration;
import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfigurationManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.image.ImageView;

public final class ConfigSwitchControl
  implements Initializable
{
  private final IDFXConfigurationManager m_configurationManager;
  @FXML
  private Label switchConfigLabel;
  @FXML
  private MenuButton switchConfigButton;
  @FXML
  private ImageView activeJobImage;
  @FXML
  private MenuItem jobSeperatorMenuItem;
  @FXML
  private MenuItem manageJobsMenuItem;
  @FXML
  private MenuItem newJobMenuItem;
  private ResourceBundle m_resources;

  /**
   * The FXML fields are still null here, so nothing may touch them until initialize runs.
   */
  public ConfigSwitchControl(IDFXConfigurationManager p_configurationController)
  {
    m_configurationManager = p_configurationController;
  }

  @Override
  public void initialize(URL p_location, ResourceBundle p_resources)
  {
    // Kept because the placeholder text is read later, each time the active configuration turns
    // null.
    m_resources = p_resources;

    switchConfigLabel.disableProperty().bind(m_configurationManager.enabledProperty().not());
    switchConfigButton.disableProperty().bind(m_configurationManager.enabledProperty().not());

    // Called once by hand so the button shows the state that exists before any change; the
    // listener below only reports later changes.
    handleActiveConfigurationChanged(m_configurationManager.activeConfigurationProperty(), null,
      m_configurationManager.getActiveConfiguration());
    m_configurationManager.activeConfigurationProperty().addListener(
      (ObservableValue<? extends IDFXConfiguration> p_observable, IDFXConfiguration p_oldValue,
          IDFXConfiguration p_newValue) ->
            handleActiveConfigurationChanged(p_observable, p_oldValue, p_newValue)
    );

    // "New" is blocked while the job space is full or adding is disabled, whichever holds.
    newJobMenuItem.disableProperty().bind(Bindings.or(m_configurationManager.jobSpaceFullProperty(),
        m_configurationManager.addConfigurationDisabledProperty()));

    // Both fit sizes are recomputed whenever the image changes, so a missing image shrinks the
    // view to 0 and takes no room.
    activeJobImage.fitWidthProperty().bind(Bindings.createDoubleBinding(this::calculateActiveImageSize,
      activeJobImage.imageProperty()));
    activeJobImage.fitHeightProperty().bind(Bindings.createDoubleBinding(this::calculateActiveImageSize,
      activeJobImage.imageProperty()));

    updateMenuItems();

    // An invalidation listener is enough because every change triggers a full rebuild of the menu
    // rather than a patch.
    m_configurationManager.getConfigurations().addListener((InvalidationListener) p_o -> updateMenuItems());
  }

  private void handleActiveConfigurationChanged(ObservableValue<? extends IDFXConfiguration> p_observable,
      IDFXConfiguration p_oldValue, IDFXConfiguration p_newValue)
  {
    // A null configuration shows the bundle's "switch.placeholder" text and clears the image.
    if(p_newValue != null) {
      switchConfigButton.setText(p_newValue.getName());
      activeJobImage.setImage(p_newValue.getImage());
    }
    else {
      switchConfigButton.setText(m_resources.getString("switch.placeholder"));
      activeJobImage.setImage(null);
    }
  }

  private double calculateActiveImageSize()
  {
    // 24 when an image is set, otherwise 0.
    return activeJobImage.getImage() != null ? 24 : 0;
  }

  @FXML
  public void doManageConfigurations(ActionEvent p_event)
  {
    // Delegates to whatever handler the manager currently holds, so the action can change without
    // touching this control.
    m_configurationManager.getOnManageConfiguration().handle(p_event);
  }

  @FXML
  public void doNewConfiguration(ActionEvent p_event)
  {
    m_configurationManager.getOnNewConfiguration().handle(p_event);
  }

  private void updateMenuItems()
  {
    // The fixed items are removed too and re-added below, so they always end up after the
    // configuration entries.
    switchConfigButton.getItems().clear();

    int l_count = 0;

    for(IDFXConfiguration l_config : m_configurationManager.getConfigurations()) {
      MenuItem l_menuItem = new MenuItem(l_config.getName(), new ImageView(l_config.getImage()));
      // Each lambda captures its own loop variable, so each item activates the configuration it
      // was built for.
      l_menuItem.setOnAction(p_event -> m_configurationManager.setActiveConfiguration(l_config));
      // Ids follow list order: with three configurations they are configurationItem0,
      // configurationItem1 and configurationItem2.
      l_menuItem.setId(new StringBuilder("configurationItem").append(l_count).toString());
      l_menuItem.disableProperty().bind(m_configurationManager.selectConfigurationDisabledProperty());
      ++l_count;
      switchConfigButton.getItems().add(l_menuItem);
    }

    // With an empty list no separator is added and the menu holds only the manage and new items.
    if(l_count > 0)
    {
      switchConfigButton.getItems().add(jobSeperatorMenuItem);
    }

    switchConfigButton.getItems().addAll(manageJobsMenuItem, newJobMenuItem);
  }
}
