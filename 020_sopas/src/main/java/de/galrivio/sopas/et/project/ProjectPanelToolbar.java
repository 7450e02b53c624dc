/*
 * Builds a toolbar pane of device and parameter buttons from FXML and ties each button's enabled
 * state to selection, clipboard or connection conditions. Every button action is forwarded to the
 * shared menu-and-toolbar object, so toolbar and menu run the same handler code. The constructor
 * loads the FXML with this object as both root and controller, so the @FXML button fields are
 * injected before initializeToolbar binds them. Running the bindings before the load would
 * dereference null button fields.
 */
package de.galrivio.sopas.et.project;

import de.galrivio.sopas.et.MenuAndToolbarBindings;
import de.galrivio.sopas.et.SopasMenuAndToolBar;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;

public class ProjectPanelToolbar extends AnchorPane
{
    /* Injections */
    private final SopasMenuAndToolBar m_toolbar;
    private final MenuAndToolbarBindings m_menuAndToolbarBindings;

    /* Attris */
    private final Project       m_project;

    @FXML
    private Button             deviceCopyButton;
    @FXML
    private Button             devicePasteButton;
    @FXML
    private Button             deviceLoginButton;
    @FXML
    private Button             deviceLogoutButton;
    @FXML
    private Button             parameterDownloadToDeviceButton;
    @FXML
    private Button             parameterUploadFromDeviceButton;
    @FXML
    private Button             parameterSavePermanentButton;

    public ProjectPanelToolbar(SopasMenuAndToolBar toolbar, Project project)
    {
        m_toolbar = toolbar;
        m_project = project;
        // The binding helper is taken from the toolbar object, so these buttons follow the same
        // enable rules as the entries that object serves.
        m_menuAndToolbarBindings = toolbar.getMenuAndToolbarBindings();

        try
        {
            // A failed FXML load is rethrown unchecked, so construction fails instead of yielding
            // a toolbar whose buttons were never created.
            FXUtil.loadFXML(this, this);
        }
        catch (IOException ex)
        {
            throw new RuntimeException(ex);
        }
        initializeToolbar();
    }

    private void initializeToolbar()
    {
        m_menuAndToolbarBindings.bindEnabledOneSelectedIdle(deviceCopyButton);
        // Paste is disabled while the project clipboard is null or more than one device is
        // selected. It is enabled only with something copied and zero or one device selected.
        devicePasteButton.disableProperty().bind(m_project.clipBoardProperty().isNull().or(m_project.selectedDevicesProperty().sizeProperty().greaterThan(1)));
        m_menuAndToolbarBindings.bindEnabledMultiSelectedIdleAvailableFirstSupportsMultipleUserlevels(deviceLoginButton);
        m_menuAndToolbarBindings.bindEnabledMultiSelectedIdleAvailable(deviceLogoutButton);
        // Download and upload share one binding call, so both buttons are enabled under the same
        // condition.
        m_menuAndToolbarBindings.bindEnableUploadDownload(parameterDownloadToDeviceButton, parameterUploadFromDeviceButton);
        m_menuAndToolbarBindings.bindEnableOnline(parameterSavePermanentButton);
    }

    /////////////////////////////////////////////////////////////////////
    // Device
    /////////////////////////////////////////////////////////////////////
    @FXML
    public void onDevicePasteAction(ActionEvent e)
    {
        // Each handler passes its event unchanged to the method of the same name on the
        // menu-and-toolbar object.
        m_toolbar.onDevicePasteAction(e);
    }

    @FXML
    public void onDeviceCopyAction(ActionEvent e)
    {
        m_toolbar.onDeviceCopyAction(e);
    }

    @FXML
    public void onDeviceLoginAction(ActionEvent e)
    {
        m_toolbar.onDeviceLoginAction(e);
    }

    @FXML
    public void onDeviceLogoutAction(ActionEvent e)
    {
        m_toolbar.onDeviceLogoutAction(e);
    }

    @FXML
    public void onParameterDownloadToDeviceAction(ActionEvent e)
    {
        m_toolbar.onParameterDownloadToDeviceAction(e);
    }
    
    @FXML
    public void onParameterUploadFromDeviceAction(ActionEvent e)
    {
        m_toolbar.onParameterUploadFromDeviceAction(e);
    }
    
    @FXML
    public void onParameterSavePermanentAction(ActionEvent e)
    {
        m_toolbar.onParameterSavePermanentAction(e);
    }
}
