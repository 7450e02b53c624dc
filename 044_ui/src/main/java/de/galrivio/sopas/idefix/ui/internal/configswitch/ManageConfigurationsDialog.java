/*
 * Dialog that lists all configurations and offers new, edit, clone and delete on them. Its content
 * comes from an FXML file loaded in createContent, which also supplies the resource bundle that
 * the action handlers later use for dialog titles, so createContent must run before any handler.
 * loadData mirrors the manager's list into the list view and binds each button's disable state to
 * the current selection and the manager's flags. New and edit go through a
 * ConfigurationLabelDialog, while clone and delete call the manager directly; errors reported back
 * through callbacks are logged. Which tasks the dialog accepts is left to the injected task
 * matcher.
 */
package de.galrivio.sopas.idefix.ui.internal.configswitch;

import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfiguration;
import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfigurationManager;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;
import javafx.stage.Window;

/**
 * Dialog to manage configurations (new/delete/edit/clone).
 */
public class ManageConfigurationsDialog
  extends Dialog
  implements ITaskDisplay
{
  private static final Logger LOG = Logger.getLogger(ManageConfigurationsDialog.class.getName());

  /**
   * Decides for acceptTask which tasks this dialog accepts.
   */
  private final ITaskMatcher m_taskMatcher;
  private final IDFXConfigurationManager m_configurationManager;
  @FXML
  private ListView<IDFXConfiguration> configList;
  @FXML
  private Button newConfigButton;
  @FXML
  private Button deleteConfigButton;
  @FXML
  private Button editConfigButton;
  @FXML
  private Button cloneConfigButton;
  private ResourceBundle m_resources;

  public ManageConfigurationsDialog(Window p_owner, ITaskMatcher p_taskMatcher, IDFXConfigurationManager p_configurationManager)
  {
    super(p_owner, false, false, null, null, 460, 430, 460, 430);

    m_taskMatcher = p_taskMatcher;
    m_configurationManager = p_configurationManager;
  }

  @Override
  protected Node createContent()
  {
    try {
      // The loader returns both the root node and the resource bundle used below for titles and
      // button text.
      FXMLLoader l_loader = FXUtil.loadFXML(this);

      m_resources = l_loader.getResources();

      setTitle(m_resources.getString("dialogtitle"));
      titleBarText.setText(m_resources.getString("title"));
      setOKButtonText(m_resources.getString("close"));

      return l_loader.getRoot();
    } catch(IOException l_exception) {
      // Wrapped because createContent cannot declare a checked exception.
      throw new RuntimeException(l_exception);
    }
  }

  @Override
  protected void loadData()
  {
    // Cells are reused while scrolling, so empty cells must clear both graphic and text or they
    // would keep a previous configuration's look.
    configList.setCellFactory((ListView<IDFXConfiguration> p_list) ->
      new ListCell<IDFXConfiguration>() {
      @Override
      protected void updateItem(IDFXConfiguration p_item, boolean p_empty)
      {
        super.updateItem(p_item, p_empty);

        if(p_empty || p_item == null) {
          setGraphic(null);
          setText(null);
        } else {
          setGraphic(new ImageView(p_item.getImage()));
          setText(p_item.getName());
        }
      }
    });

    // Keeps the view's items equal to the manager's list; changes must go through the manager, not
    // into the view's item list.
    Bindings.bindContent(configList.getItems(), m_configurationManager.getConfigurations());

    // New is blocked when the job space is full, the manager is disabled or adding is disabled.
    newConfigButton.disableProperty().bind(Bindings.or(m_configurationManager.jobSpaceFullProperty(),
        m_configurationManager.enabledProperty().not()).or(m_configurationManager.addConfigurationDisabledProperty()));

    // Edit, clone and delete all require a selection, which keeps getSelectedItem non-null in
    // their handlers; clone also requires free job space like new.
    editConfigButton.disableProperty().bind(Bindings.isNull(configList.getSelectionModel().selectedItemProperty())
        .or(m_configurationManager.enabledProperty().not())
        .or(m_configurationManager.updateConfigurationDisabledProperty()));
    cloneConfigButton.disableProperty().bind(Bindings.isNull(configList.getSelectionModel().selectedItemProperty())
        .or(m_configurationManager.jobSpaceFullProperty()).or(m_configurationManager.enabledProperty().not())
        .or(m_configurationManager.cloneConfigurationDisabledProperty()));
    deleteConfigButton.disableProperty().bind(Bindings.isNull(configList.getSelectionModel().selectedItemProperty())
        .or(m_configurationManager.enabledProperty().not())
        .or(m_configurationManager.removeConfigurationDisabledProperty()));
  }

  @FXML
  public void onNew(ActionEvent p_event)
  {
    ConfigurationLabelDialog l_labelDialog = new ConfigurationLabelDialog(this, m_resources.getString("JobLabelDialog.title.add"),
        m_configurationManager);

    DialogOption l_option = l_labelDialog.showModal();

    if(l_option == DialogOption.OK) {
      // On OK the name is sent to the manager with a no-op success callback; a failure only
      // reaches the log.
      m_configurationManager.addConfiguration(l_labelDialog.getLabel(), (id) -> { }, (e) -> logException(e));
    }
  }

  @FXML
  public void onEdit(ActionEvent p_event)
  {
    IDFXConfiguration l_configuration = configList.getSelectionModel().getSelectedItem();

    // The field starts with the selected configuration's current name.
    ConfigurationLabelDialog l_labelDialog = new ConfigurationLabelDialog(this, m_resources.getString("JobLabelDialog.title.edit"),
        m_configurationManager, l_configuration.getName());

    DialogOption l_option = l_labelDialog.showModal();

    if(l_option == DialogOption.OK) {
      // Nothing changes on cancel; on OK the manager renames the selected configuration.
      m_configurationManager.updateConfigurationName(l_configuration, l_labelDialog.getLabel());
    }
  }

  @FXML
  public void onDelete(ActionEvent p_event)
  {
    IDFXConfiguration l_configuration = configList.getSelectionModel().getSelectedItem();
    // Removal is sent to the manager at once, with no confirmation step; failures are logged.
    m_configurationManager.removeConfiguration(l_configuration, (e) -> logException(e));
  }

  @FXML
  public void onClone(ActionEvent p_event)
  {
    IDFXConfiguration l_configuration = configList.getSelectionModel().getSelectedItem();
    // Cloning is left to the manager; failures are logged.
    m_configurationManager.cloneConfiguration(l_configuration, (e) -> logException(e));
  }

  @Override
  public StringProperty messageProperty()
  {
    return null;
  }

  @Override
  public DoubleProperty progressProperty()
  {
    return null;
  }

  @Override
  public BooleanProperty submittedProperty()
  {
    return null;
  }

  @Override
  public BooleanProperty cancelledProperty()
  {
    return null;
  }

  @Override
  public BooleanProperty cancelableProperty()
  {
    return null;
  }

  @Override
  public BooleanProperty visibleProperty()
  {
    return null;
  }

  @Override
  public boolean acceptTask(LocalTask<?> task)
  {
    // Acceptance is left entirely to the matcher passed to the constructor.
    return m_taskMatcher.acceptTask(task);
  }

  private void logException(Exception p_exception)
  {
    // The exception is logged at FINEST, so it only shows when that level is enabled.
    LOG.log(Level.FINEST, "", p_exception);
  }
}
