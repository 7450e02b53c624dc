/*
 * Edits user preferences stored through ETPrefs: the unit system, the project name view mode, four
 * startup and device flags, and the communication log switch and file path. createContent loads
 * the FXML, fills each control from the stored settings and defaults, and wires the file-chooser,
 * log-toggle and reset handlers. applyChanges pushes the chosen unit system to two unit switches
 * and writes every setting back under the same keys it read. It may also ask the communication log
 * manager to refresh its recording state.
 */
package de.galrivio.sopas.et.dialog;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.dialogs.DialogSupport;
import de.galrivio.sopas.et.project.ProjectNameViewMode;
import de.galrivio.sopas.etlogic.units.UnitSystemSwitch;
import de.galrivio.sopas.framework.device.communicator.commlog.CommLogManager;
import de.galrivio.sopas.framework.frontend.services.sopaset.UnitSwitch;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;
import javafx.util.StringConverter;

public class SettingsDialog extends Dialog {

    /** The resource driver instance. */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SettingsDialog.class);

    private static final Logger LOG = Logger.getLogger(SettingsDialog.class.getName());

    /** The unit selector */
    @FXML
    ComboBox<IUnitSystem> unitSelector;
    
    /** The project name view mode selector */
    @FXML
    ComboBox<ProjectNameViewMode> projectNameViewModeSelector;

    /** The update check box */
    @FXML
    CheckBox update;

    /** The transfer rate check box */
    @FXML
    CheckBox transferRateCheck;

    /** The automatic add device */
    @FXML
    CheckBox autoAddDevice;

    /** Automatically start scan on startup */
    @FXML
    CheckBox autostartScan;
    
    /** Reset the dialog settings button */
    @FXML
    Button resetButton;
    
    /** Activate writing an communication log. */
    @FXML
    CheckBox activateLogging;
    
    @FXML
    TextField loggingPath;
    
    @FXML
    Button openPath;

    /**
     * One chooser is reused for every click on the path button.
     */
    final FileChooser m_fileChooser = new FileChooser();

    private Window m_owner;
    
    /**
     * The log path as stored when the dialog opened. applyChanges compares it with the edited
     * path.
     */
    private String m_filePath;

    public SettingsDialog(Window owner) {
        super(owner, true, false,
            RES.getString("settings.dialog.title"), RES.getString("settings.dialog.titlebar"));
        m_owner = owner;
    }

    @Override
    protected Node createContent() {
        Node l_content = null;
        try {
            l_content = FXUtil.loadFXML(this).getRoot();
        }
        catch (IOException e) {
            throw new RuntimeException("Cannot create settings dialog", e);
        }

        UnitSwitch l_unitSwitch = AppContext.getBean("UnitSwitch", UnitSwitch.class);

        IUnitSystem[] l_availableUnitSystems = l_unitSwitch.getAvailableUnitSystems();
        ObservableList<IUnitSystem> l_unitList = FXCollections.observableArrayList(l_availableUnitSystems);
        unitSelector.setItems(l_unitList);
        // Preselects the unit system that is currently global.
        unitSelector.setValue(l_unitSwitch.getGlobalUnitSystem());

        projectNameViewModeSelector.setItems(FXCollections.observableArrayList( EnumSet.allOf(ProjectNameViewMode.class)));
        // Offers every enum constant. The stored text is turned back into a constant with
        // fromString, the reverse of the toString used when saving.
        projectNameViewModeSelector.setValue(ProjectNameViewMode.fromString(ETPrefs.getUserSetting("ProjectNameViewMode")));
        projectNameViewModeSelector.setCellFactory(list -> new ListCell<ProjectNameViewMode>() {

            @Override
            public void updateItem(ProjectNameViewMode item, boolean empty) {
                super.updateItem(item, empty);
                // Empty or null cells get null text, so reused cells don't keep a stale label.
                if(item != null && !empty){
                    setText(item.getLabel());
                } else {
                    setText(null);
                }
            }
        });
        // Renders the selected value in the combo box button with the same label used by the list
        // cells.
        projectNameViewModeSelector.setConverter(new StringConverter<ProjectNameViewMode>() {

            @Override
            public String toString(ProjectNameViewMode object) {
                return object.getLabel();
            }

            @Override
            public ProjectNameViewMode fromString(String string) {
                
                return null;
            }
        });

        // Defaults apply when a key is unset: AutoUpdate true, transfer rate check false,
        // AutoAddDevice true, AutostartScan true. Each key must match the one applyChanges writes.
        String l_update = ETPrefs.getUserSetting("AutoUpdate", "True");
        String l_transferCheck = ETPrefs.getUserSetting("AutoTranferrateCheck", "False");
        String l_autoAddDevice = ETPrefs.getUserSetting("AutoAddDevice", "True");
        String l_autoStartScan = ETPrefs.getUserSetting("AutostartScan", "True");

        // Boolean.valueOf is case-insensitive and maps anything other than "true" to false, so
        // "True" gives true and "yes" gives false.
        boolean l_updateBoolean = Boolean.valueOf(l_update);
        boolean l_transferRateCheck = Boolean.valueOf(l_transferCheck);
        boolean l_automaticAddDevice = Boolean.valueOf(l_autoAddDevice);
        boolean l_automaticStartScan = Boolean.valueOf(l_autoStartScan);

        update.setSelected(l_updateBoolean);
        transferRateCheck.setSelected(l_transferRateCheck);
        autoAddDevice.setSelected(l_automaticAddDevice);
        autostartScan.setSelected(l_automaticStartScan);
        
        Boolean l_loggingActivated = Boolean.valueOf(ETPrefs.getUserSetting("Communication/Log/Active","False"));
        activateLogging.setSelected(l_loggingActivated);
        
        // A missing path reads as "", which applyChanges treats as "no path set yet".
        m_filePath = ETPrefs.getUserSetting("Communication/Log/Outfile", "");

        loggingPath.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue) {
                // The selection is deferred to a later run on the FX thread, after the focus
                // change has been processed. It selects all text only if the field still has focus
                // and holds text.
                Platform.runLater(new Runnable() {
                    // this will run asynchronous
                    @Override
                    public void run() {
                        if (loggingPath.isFocused() && !loggingPath.getText().isEmpty()) {
                            loggingPath.selectAll();
                        }
                    }
                });
            }
        });

        loggingPath.setText(m_filePath);
        
        // The path field can be edited only while logging is on.
        loggingPath.setDisable( ! l_loggingActivated );
        
        
        openPath.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent mouseEvent) {
                
                File l_file =  m_fileChooser.showSaveDialog(m_owner);
                // Cancelling the chooser returns null and leaves everything unchanged. Choosing a
                // file checks the logging box and fills in its absolute path.
                if(l_file != null){
                    activateLogging.setSelected(true);
                    loggingPath.setText(l_file.getAbsolutePath());
                }
            }
        });

        activateLogging.setOnAction(new EventHandler<ActionEvent>() {

           @Override
           public void handle(ActionEvent event) {
               // Keeps the path field's enabled state in step with the checkbox whenever the user
               // toggles it.
               loggingPath.setDisable(!activateLogging.isSelected());
            
           } } );
        
        resetButton.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                try {
                    // A failed reset is only logged; the dialog stays open and no other settings
                    // change.
                    DialogSupport.resetDialogSettings();
                } catch (BackingStoreException e) {
                    LOG.log(Level.SEVERE, "Error resetting dialog settings.", e);
                }
            }
        });

        return l_content;
    }

    @Override
    protected boolean applyChanges() {
        // The base result is ignored; this method returns true regardless.
        super.applyChanges();
        UnitSwitch l_unitSwitch = AppContext.getBean("UnitSwitch", UnitSwitch.class);
        l_unitSwitch.setGlobalUnitSystem(unitSelector.getValue());

        UnitSystemSwitch l_dfxUnitSwitch = AppContext.getBean("UnitSystemSwitch", UnitSystemSwitch.class);
        // Both unit switches get the same choice; the second receives the unit system's name. A
        // null selection would throw here.
        l_dfxUnitSwitch.setDFXUnitSystem(unitSelector.getValue().getName());

        ProjectNameViewMode l_viewMode = projectNameViewModeSelector.getValue();
        boolean l_update = update.isSelected();
        boolean l_tranferRateCheck = transferRateCheck.isSelected();
        boolean l_autoAddDevice = autoAddDevice.isSelected();
        boolean l_autostartScan = autostartScan.isSelected();

        ETPrefs.setUserSetting("ProjectNameViewMode", l_viewMode.toString());
        ETPrefs.setUserSetting("AutoUpdate", String.valueOf(l_update));
        ETPrefs.setUserSetting("AutoTranferrateCheck", String.valueOf(l_tranferRateCheck));        
        ETPrefs.setUserSetting("AutoAddDevice", String.valueOf(l_autoAddDevice));
        ETPrefs.setUserSetting("AutostartScan", String.valueOf(l_autostartScan));
        
        // The path is stored even when logging is off, so it persists for later use.
        ETPrefs.setUserSetting("Communication/Log/Outfile", String.valueOf(loggingPath.getText()));
        ETPrefs.setUserSetting("Communication/Log/Active", String.valueOf(activateLogging.isSelected()));
        
        // The recording state is refreshed only when the dialog opened with a blank stored path,
        // logging is now on, and the path text differs. For example, an empty path at open plus a
        // newly chosen file with logging on triggers the refresh, while any non-blank original
        // path never does.
        if ( ( m_filePath != null ) && ( m_filePath.trim().isEmpty() ) ) {
            if ( activateLogging.isSelected() && !String.valueOf(loggingPath.getText()).equals(m_filePath)){
                CommLogManager l_commLogManager = AppContext.getBean("commLogManager", CommLogManager.class);
                l_commLogManager.updateRecordingState();
            }
        }
        
        return true;
    }
}
