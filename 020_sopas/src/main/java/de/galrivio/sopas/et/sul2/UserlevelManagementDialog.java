/*
 * Shows a device's enabled user levels as toggle items and lets the user enable or disable levels
 * on the device. loadData fetches level information in the background, filters it, and fills
 * m_userlevelItems and enabledULsVbox on the FX thread. Flipping a toggle fires the list listener,
 * which queues an enable or disable task; the result handler flips the toggle back if the task
 * fails. The combo box offers the customer-changeable levels that are not already shown as
 * enabled. A private glass pane covers the dialog while this dialog's own tasks run.
 */
package de.galrivio.sopas.et.sul2;

import de.galrivio.sopas.device.api.Cola2UserlevelInformation;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.et.controls.UserlevelComboBox;
import de.galrivio.sopas.etlogic.auth.DAUserLevelConverter;
import de.galrivio.sopas.etlogic.auth.sul2.IForceChangePasswordDialogCallback;
import de.galrivio.sopas.etlogic.auth.sul2.IVerifyEnableUserlevelPasswordDialogCallback;
import de.galrivio.sopas.etlogic.auth.sul2.IVerifyUserlevelAdministratorPasswordDialogCallback;
import de.galrivio.sopas.etlogic.auth.sul2.UserlevelDisableTask;
import de.galrivio.sopas.etlogic.auth.sul2.UserlevelEnableTask;
import de.galrivio.sopas.etlogic.auth.sul2.UserlevelManagementDisableUserlevelResultHandler;
import de.galrivio.sopas.etlogic.auth.sul2.UserlevelManagementEnableUserlevelResultHandler;
import de.galrivio.sopas.etlogic.auth.sul2.UserlevelManagementGetUserlevelInformationResultHandler;
import de.galrivio.sopas.etlogic.auth.sul2.UserlevelManagementGetUserlevelInformationTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.utils.GlobalExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

/**
 * Dialog for Userlevel Management
 */
public class UserlevelManagementDialog extends Dialog
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(UserlevelManagementDialog.class);

  private final IETDevice m_device;
  private final IGlobalTaskManager m_taskManager;
  private final TaskDisplayRegistry m_taskDisplayRegistry;
  private final IVerifyUserlevelAdministratorPasswordDialogCallback m_adminPwCallback;
  private final IVerifyEnableUserlevelPasswordDialogCallback m_targetUlPwCallback;
  private final IForceChangePasswordDialogCallback m_forceChangePasswordCallback;
  
  /**
   * Task display that replaces the scene's glass-pane content in createContent; registered there
   * and unregistered in close.
   */
  private UserlevelManagementDialogGlasspane m_glassPane;

  /**
   * Created with an extractor on selectedProperty, so toggling an item fires a list "updated"
   * change. The toggle listener reacts only to that kind of change.
   */
  private ObservableList<UserlevelItem> m_userlevelItems;
  /**
   * Kept in a field so resetToggle and close can detach the exact instance that createContent
   * attached.
   */
  private ListChangeListener<UserlevelItem> m_userlevelItemListListener;
  
  /**
   * Holds the combo box items. It is bound to a binding that is recomputed whenever the children
   * of enabledULsVbox change.
   */
  private ObjectProperty<ObservableList<DAUserLevel>> m_customerUserlevelsProvidedByCombobox;

  @FXML VBox enabledULsVbox;
  @FXML PasswordField passwordField;
  @FXML UserlevelComboBox userlevelCombo;
  @FXML Label userlevelLabel;
  @FXML Label userlevelstatusLabel;
  @FXML Label passwordLabel;
  @FXML Label deviceLabel;
  @FXML Button userlevelEnableButton;
  @FXML private AnchorPane root;
  
  public UserlevelManagementDialog(final Window owner,
      final IETDevice device,
      final IGlobalTaskManager taskManager,
      final TaskDisplayRegistry taskDisplayRegistry,
      final IVerifyUserlevelAdministratorPasswordDialogCallback adminPwCallback,
      final IVerifyEnableUserlevelPasswordDialogCallback targetUlPwCallback,
      final IForceChangePasswordDialogCallback forceChangePasswordCallback)
  {
    super(owner, false,
        true,
        RES.getString("userlevelmanagement.dialog.title"),
        RES.getString("userlevelmanagement.dialog.titlebar"));
    m_device = device;
    m_taskManager = taskManager;
    m_taskDisplayRegistry = taskDisplayRegistry;
    m_adminPwCallback = adminPwCallback;
    m_targetUlPwCallback = targetUlPwCallback;
    m_forceChangePasswordCallback = forceChangePasswordCallback;
    
    // Without the extractor, setSelected on an item would not notify the list, and no enable or
    // disable task would ever be queued.
    m_userlevelItems = FXCollections.observableArrayList(userlevelItem -> new Observable[] {userlevelItem.selectedProperty()});
    m_customerUserlevelsProvidedByCombobox = new SimpleObjectProperty<ObservableList<DAUserLevel>>();
  }
  
  protected Node createContent()
  {
    Node l_content = null;
    try
    {
      l_content = FXUtil.loadFXML(this).getRoot();
    }
    catch (IOException e)
    {
      throw new RuntimeException("Cannot create UserlevelManagement dialog", e);
    }
    
    setOKButtonText(RES.getString("userlevelmanagement.dialog.okbutton"));
    
    //Combobox
    userlevelCombo.itemsProperty().bind(m_customerUserlevelsProvidedByCombobox);
    // The items are rebuilt from the authenticator's deactivated and supported levels, in the
    // fixed order maintenance, authorized client, service. Any level already shown in
    // enabledULsVbox is then removed. Example: the device knows MAINTENANCE and SERVICE, and a
    // SERVICE item is shown, so the combo offers only MAINTENANCE.
    m_customerUserlevelsProvidedByCombobox.bind(Bindings.createObjectBinding(() -> {
      List<DAUserLevel> l_deactivatedUserLevels = m_device.getCoreDevice().getAuthenticator().getDeactivatedUserLevels();
      List<DAUserLevel> l_supportedUserlevels = m_device.getCoreDevice().getAuthenticator().getSupportedUserLevels();
      
      List<DAUserLevel> l_existingUserlevels = new ArrayList<DAUserLevel>();
      l_existingUserlevels.addAll(l_deactivatedUserLevels);
      l_existingUserlevels.addAll(l_supportedUserlevels);
      
      /* Customer able to modify the status of userlevel:
       * Maintenance, client, service
       */
      ObservableList<DAUserLevel> l_customerUserlevels = FXCollections.observableArrayList();
      
      if (l_existingUserlevels.contains(DAUserLevel.MAINTENANCE))
      {
        l_customerUserlevels.add(DAUserLevel.MAINTENANCE);
      }
      
      if (l_existingUserlevels.contains(DAUserLevel.AUTHORIZEDCLIENT))
      {
        l_customerUserlevels.add(DAUserLevel.AUTHORIZEDCLIENT);
      }
      
      if (l_existingUserlevels.contains(DAUserLevel.SERVICE))
      {
        l_customerUserlevels.add(DAUserLevel.SERVICE);
      }

      // Every child of enabledULsVbox is cast to UserlevelItem. Anything else added to that box
      // would throw a ClassCastException here.
      for (final Node i : enabledULsVbox.getChildren())
      {
        DAUserLevel l_ul = ((UserlevelItem)i).getUserlevel();
        if (l_customerUserlevels.contains(l_ul))
        {
          l_customerUserlevels.remove(l_ul);
        }
      }
      return l_customerUserlevels;
    }, enabledULsVbox.getChildren()));
    
    userlevelCombo.setDevice(m_device);
    
    // One-shot listener that moves focus to the combo when the dialog first shows, then removes
    // itself. Later show or hide changes are ignored.
    showingProperty().addListener(new ChangeListener<Boolean>()
    {
      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
      {
        if(newValue)
        {
          userlevelCombo.requestFocus();
        }
        UserlevelManagementDialog.this.showingProperty().removeListener(this);
      }
    });
    
    // Every ENTER event is consumed (pressed, released and typed), so no control handles Enter on
    // its own. Only the press acts: it cancels when the cancel button has focus and otherwise
    // triggers OK.
    addEventFilter(KeyEvent.ANY, event -> {
      if(event.getCode() == KeyCode.ENTER)
      {
        event.consume();
        if(event.getEventType() == KeyEvent.KEY_PRESSED)
        {
          if(cancelButton != null && cancelButton.equals(event.getTarget()))
          {
            onCancelAction(null);
          }
          else
          {
            // Focus moves to OK before onOKAction runs.
            okButton.requestFocus();
            onOKAction(null);
          }
        }
      }
    });

    //glasspane stuff
    final Node l_glassPane = getScene().lookup("#sick-stage-glass-pane"); // TODO: define a "sick-stage-glass-pane" constant somewhere
    // Assumes the glass pane is a Parent whose first child is the progress display. Its task
    // display is switched to this dialog's pane.
    final ITaskProgressDisplay l_gppv = (ITaskProgressDisplay)((Parent)l_glassPane).getChildrenUnmodifiable().get(0);
    l_glassPane.setCursor(Cursor.WAIT);
    //change glasspane to GlassPaneDialog
    m_glassPane = new UserlevelManagementDialogGlasspane();
    l_gppv.setTaskDisplay(m_glassPane);
    // The scene's glass pane is visible and laid out only while a task is submitted to
    // m_glassPane.
    FXUtil.bindManagedAndVisible(m_glassPane.submittedProperty(), l_glassPane);
    m_taskDisplayRegistry.register(m_glassPane);
    
    //list listener for the toggles
    m_userlevelItemListListener = c -> {
        // Only "updated" changes are handled. Replacing the list with setAll in loadData adds
        // items without starting any task.
        while(c.next()){
            if(!c.wasUpdated())
            {
                continue;
            }
            
            //if new selection state = unselected => disable userlevel
            UserlevelItem l_targetUserlevel = m_userlevelItems.get(c.getFrom());
            if(!l_targetUserlevel.isSelected())
            {
              // Building the handler and enqueueing the task run off the FX thread, so the
              // listener returns at once.
              GlobalExecutor.execute(() -> {
                IMessageBoxHandler l_msgBoxHandler = new FXMessageBoxHandler(this);
                
                UserlevelManagementDisableUserlevelResultHandler resultHandler = new UserlevelManagementDisableUserlevelResultHandler(l_msgBoxHandler)
                {
                  @Override
                  public void handleResult(Boolean result)
                  {
                    super.handleResult(result);
                    
                    // If disabling was not successfull set toggle back to selected
                    if(Objects.isNull(result) || !result)
                    {
                      // A null or false result means the level is still enabled, so the toggle is
                      // set back to selected.
                      resetToggle(l_targetUserlevel, true);
                    }
                  }
                  
                  @Override
                  public void handleException(Exception e, boolean isCancelled)
                  {
                    super.handleException(e, isCancelled);
                    // On an exception or cancellation, the toggle is also set back to selected.
                    resetToggle(l_targetUserlevel, true);
                  };
                };

                m_taskManager.enqueue(new UserlevelDisableTask(m_device,
                    resultHandler,
                    l_msgBoxHandler,
                    m_adminPwCallback,
                    l_targetUserlevel.getUserlevel()));
              });
            }
            //if new selection state = selected => enable userlevel
            else
            {
              GlobalExecutor.execute(() -> {
                IMessageBoxHandler l_msgBoxHandler = new FXMessageBoxHandler(this);
                
                UserlevelManagementEnableUserlevelResultHandler resultHandler = new UserlevelManagementEnableUserlevelResultHandler(l_msgBoxHandler)
                {
                  @Override
                  public void handleResult(Boolean result)
                  {
                    super.handleResult(result);
                    
                    // if enabling was not successfull reset toggle button to unselected state
                    if(Objects.isNull(result) || !result)
                    {
                      // If enabling did not succeed, the toggle is set back to unselected.
                      resetToggle(l_targetUserlevel, false);
                    }
                  }
                  
                  @Override
                  public void handleException(Exception e, boolean isCancelled)
                  {
                    super.handleException(e, isCancelled);
                    resetToggle(l_targetUserlevel, false);
                  };
                };
                
                // The enable task receives the level's localized display name, not the DAUserLevel
                // value.
                String l_localizedTargetUserlevel = new DAUserLevelConverter().toString(l_targetUserlevel.getUserlevel());
                
                m_taskManager.enqueue(new UserlevelEnableTask(m_device,
                    resultHandler,
                    l_msgBoxHandler,
                    l_localizedTargetUserlevel,
                    m_adminPwCallback,
                    m_targetUlPwCallback,
                    m_forceChangePasswordCallback));
              });
            }
        }
    };
    // The listener is attached only after the glass pane is set up, so the first task already has
    // a display.
    m_userlevelItems.addListener(m_userlevelItemListListener);
    
    return l_content;
  }
  
  /**
   * Removes the userlevel item list listener and sets the selected state of the userlevel item to the
   * targetSelectedState value. Afterwards the listener is put back to the list.
   * 
   * This is necessary when the change of the state fails. 
   * 
   * @param targetUserlevel
   * @param targetSelectedState
   */
  private void resetToggle(UserlevelItem targetUserlevel, boolean targetSelectedState)
  {
    // The listener is detached while the toggle is reverted. Otherwise setSelected would fire an
    // update and queue the opposite enable or disable task.
    m_userlevelItems.removeListener(m_userlevelItemListListener);
    // Called from the task's result handler. It blocks until the FX thread has applied the change,
    // and only then re-attaches the listener.
    FXUtil.runLaterAndWait(() -> targetUserlevel.setSelected(targetSelectedState));
    m_userlevelItems.addListener(m_userlevelItemListListener);
  }
  
  /**
   * Prepares the dialog closing process.
   * Removes the userlevel item list listener and unregisters the glass pane.
   */
  @Override
  public void close()
  {
    //Removes the listener created for UserlevelToggles
    m_userlevelItems.removeListener(m_userlevelItemListListener);
    
    // unregister dialog glasspane
    m_taskDisplayRegistry.unregister(m_glassPane);
    
    // The listener and glass pane are released before the base class closes the dialog.
    super.close();
  }

  @Override
  protected void loadData()
  {
    // The fetch is queued from a background thread. The list and view are changed later on the FX
    // thread via Platform.runLater.
    GlobalExecutor.execute(() -> {
      IMessageBoxHandler l_msgBoxHandler = new FXMessageBoxHandler(this);
      
      //handling the retrieved userlevel information
      UserlevelManagementGetUserlevelInformationResultHandler resultHandler = new UserlevelManagementGetUserlevelInformationResultHandler(l_msgBoxHandler)
      {
        public void handleResult(List<Cola2UserlevelInformation> result)
        {
          // These two values are read when the result arrives. They mark which item is the
          // administrator level and which is the current level.
          DAUserLevel l_userlevelAdministrator = m_device.getCoreDevice().getAuthenticator().getUserlevelAdministrator();
          DAUserLevel l_currentUserlevel = m_device.getCoreDevice().getAuthenticator().getCurrentUserLevel();
          
          // RUN, OPERATOR and disabled levels are dropped. Example: RUN, MAINTENANCE (enabled) and
          // SERVICE (disabled) yield a single MAINTENANCE item.
          final List<UserlevelItem> l_configItems = result.stream()
              //filter out dis-allowed userlevels
              .filter(c -> !c.getUserlevel().equals(DAUserLevel.RUN))
              .filter(c -> !c.getUserlevel().equals(DAUserLevel.OPERATOR))
              //filter out currently disabled userlevels
              .filter(c -> c.isEnabled())
              //turn them into selectable toggle button items
              .map(c -> new UserlevelItem(c, c.getUserlevel().equals(l_userlevelAdministrator), c.getUserlevel().equals(l_currentUserlevel)))
              .collect(Collectors.toList());
          //set items list retrieved from set of configuration
          Platform.runLater(() -> {
            // The backing list is filled first. Then the same items become the VBox children,
            // which triggers the combo binding to drop these levels.
            UserlevelManagementDialog.this.m_userlevelItems.setAll(l_configItems);
            UserlevelManagementDialog.this.enabledULsVbox.getChildren().setAll(m_userlevelItems);
            sizeToScene();
            // Selects the combo editor text so the next typed name replaces it.
            userlevelCombo.getEditor().selectAll();
          });
        };
      };
      
      m_taskManager.enqueue(new UserlevelManagementGetUserlevelInformationTask(m_device, resultHandler, l_msgBoxHandler));
    });
  }

  @FXML
  public void onEnableUserlevelButtonAction(ActionEvent e)
  {
    // Builds an enable task for the level name typed or chosen in the combo editor.
    GlobalExecutor.execute(() -> {
      IMessageBoxHandler l_msgBoxHandler = new FXMessageBoxHandler(this);
      
      UserlevelManagementEnableUserlevelResultHandler resultHandler = new UserlevelManagementEnableUserlevelResultHandler(l_msgBoxHandler)
      {
        @Override
        public void handleResult(Boolean result)
        {
          super.handleResult(result);
          
          // if enabling was successfull reload all userlevels
          if(result != null && result)
          {
            // After a successful enable, the data is fetched again, which refreshes the toggles
            // and the combo items.
            loadData();
          }
        }
        
        @Override
        public void handleException(Exception e, boolean isCancelled)
        {
          super.handleException(e, isCancelled);
        }
      };
      
      m_taskManager.enqueue(new UserlevelEnableTask(m_device,
          resultHandler,
          l_msgBoxHandler,
          userlevelCombo.getEditor().getText(),
          m_adminPwCallback,
          m_targetUlPwCallback,
          m_forceChangePasswordCallback));
    });
  }
  
  /**
   * Fills the list and VBox with given items without querying the device.
   */
  void loadDataForTest(UserlevelItem... items)
  {
    Platform.runLater(() -> {
      m_userlevelItems.setAll(items);
      // Filling the VBox children also triggers the combo binding.
      enabledULsVbox.getChildren().addAll(m_userlevelItems);
      sizeToScene();
    });
  }
  
  /**
   * ITaskDisplay backed by plain properties. Its submitted state controls whether the scene's
   * glass pane is shown.
   */
  private class UserlevelManagementDialogGlasspane implements ITaskDisplay
  {
    
    private final StringProperty m_taskTitle = new SimpleStringProperty(null);
    private final StringProperty m_message = new SimpleStringProperty(null);
    private final DoubleProperty m_progress = new SimpleDoubleProperty(0);
    private final BooleanProperty m_submitted = new SimpleBooleanProperty(false);
    private final BooleanProperty m_cancelled = new SimpleBooleanProperty(false);
    private final BooleanProperty m_cancelable = new SimpleBooleanProperty(false);
    private final BooleanProperty m_visible = new SimpleBooleanProperty(false);

    public StringProperty titleProperty()
    {
      return m_taskTitle;
    }
    
    @Override
    public StringProperty messageProperty()
    {
      return m_message;
    }


    @Override
    public DoubleProperty progressProperty()
    {
      return m_progress;
    }


    @Override
    public BooleanProperty submittedProperty()
    {
      return m_submitted;
    }


    @Override
    public BooleanProperty cancelledProperty()
    {
      return m_cancelled;
    }


    public BooleanProperty cancelableProperty()
    {
      return m_cancelable;
    }


    public BooleanProperty visibleProperty()
    {
      return m_visible;
    }


    /**
     * Only the three user-level task types appear on this dialog's glass pane. The registry can
     * route other tasks elsewhere.
     */
    public boolean acceptTask(LocalTask<?> task)
    {
      //only accept tasks of this implementation
      if(task instanceof UserlevelManagementGetUserlevelInformationTask || 
          task instanceof UserlevelDisableTask || 
          task instanceof UserlevelEnableTask)
        return true;
      else
        return false;
    }

  }
  
}
