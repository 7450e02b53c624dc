/*
 * Asks whether to install a device driver package online or from the device itself. Instances come
 * only from the static factories. These enqueue a task that checks whether the device supports
 * driver upload, and the result handler builds the dialog and passes it to the caller's consumer,
 * so the caller gets it asynchronously. createContent disables the from-device option when upload
 * is unsupported. getInstallOption reads the choice afterwards.
 */
package de.galrivio.sopas.et.dialog;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.stage.Window;

/**
 * Shows the SDD chooser dialog
 *
 */
public class InstallDriverChooserDialog extends Dialog
{
    /**
     * The two choices returned by getInstallOption.
     */
    public enum InstallOption
    {
        // SDD package installed online
        ONLINE,
        // the SDD package from device
        DEVICE_UPLOAD;
    }

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver( InstallDriverChooserDialog.class );

    @FXML
    private RadioButton installViaWizard;
    @FXML
    private RadioButton installFromDevice;
    private final boolean m_hasUploadSupport;

    /**
     * Private, because the upload-support flag must come from the device check in the factories.
     */
    private InstallDriverChooserDialog( Window owner, boolean hasUploadSupport )
    {
        super( owner, true, false, RES.getString( "sddchooser.title" ), RES.getString( "sddchooser.titlebar" ), 460, 390,
            460, 390 );
        m_hasUploadSupport = hasUploadSupport;
    }

    public static void createInstallDriverChooserDialog( Window owner, IETDevice device,
        Consumer<InstallDriverChooserDialog> consumer )
    {
        // Looks up the shared task manager bean by name, then delegates to the overload that takes
        // it explicitly.
        IGlobalTaskManager taskManager = AppContext.getBean( "GlobalTaskManager", IGlobalTaskManager.class );
        createInstallDriverChooserDialog( owner, device, taskManager, consumer );
    }

    public static void createInstallDriverChooserDialog( Window owner, IETDevice device,
        IGlobalTaskManager taskManager, Consumer<InstallDriverChooserDialog> consumer )
    {
        taskManager.enqueue( device.getTaskFactory().createCheckDriverUploadSupportedTask(
            new FXResultHandler<Boolean>()
        {
            @Override
            protected void doHandleResult( Boolean result )
            {
                // The dialog is created only once the check delivers its result, and it is handed
                // over unshown.
                consumer.accept( new InstallDriverChooserDialog( owner, result ) );
            }
        } ) );
    }

    @Override
    protected Node createContent()
    {
        try
        {
            Node l_content = FXUtil.loadFXML( this ).getRoot();
            installFromDevice.setDisable( !m_hasUploadSupport );
            return l_content;
        } catch ( IOException e )
        {
            throw new RuntimeException( "Unable to load FXML for InstallDriverChooserDialog!", e );
        }
    }

    public InstallOption getInstallOption()
    {
        // Any state other than installViaWizard selected maps to DEVICE_UPLOAD, including when
        // neither button is selected.
        return installViaWizard.isSelected() ? InstallOption.ONLINE : InstallOption.DEVICE_UPLOAD;
    }
}
