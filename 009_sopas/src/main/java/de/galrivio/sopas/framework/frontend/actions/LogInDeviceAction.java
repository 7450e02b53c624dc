package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.etlogic.auth.LoginDialog;
import de.galrivio.sopas.etlogic.auth.sul2.IForceChangePasswordDialogCallback;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;

import java.lang.reflect.InvocationTargetException;

import javafx.stage.Stage;

/**
 * Action for doing the device login procedure.
 * <ul>
 * <b>in-args:</b>
 * <li><b>KEY_USERLEVEL </b>, <b>KEY_ALLOWGROUP </b>are not read: the login dialog offers the user
 * levels and the device group itself.</li>
 * <li><b>KEY_DEVICE </b>The device to use. If not given, the currently active
 * device is used. The value is of type IDeviceObject and optional.</li>
 * </ul>
 */
public class LogInDeviceAction extends BasicAction
{
    public static final String KEY_USERLEVEL = "KEY_USERLEVEL";
    
    public static final String KEY_ALLOWGROUP = "KEY_ALLOWGROUP";
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute()
    {
        IDeviceObject l_device = (IDeviceObject) arguments.getValue("KEY_DEVICE");
        // An explicit KEY_DEVICE takes precedence over the active device.
        if (l_device == null)
        {
            l_device = AppContext.getBean("ViewControllerHost", ViewControllerHost.class)
                    .getViewController().getActiveDevice();
        }
        if (l_device == null)
        {
            return false;
        }
        
        // The login dialog is a JavaFX window for the device behind the wrapper; it is shown on
        // the FX thread, and the result is whether the user confirmed the login. Like the go-online
        // action, it takes the primary stage as owner and the forced password change callback bean.
        final IETDevice l_etDevice = ((CoreDeviceWrapper) l_device).getDelegate();
        final Stage l_parent = AppContext.getBean("PrimaryStage", Stage.class);
        final IForceChangePasswordDialogCallback l_forceChangePwDlgCallback = AppContext
                .getBean("ForceChangePasswordDialogHandler", IForceChangePasswordDialogCallback.class);
        l_forceChangePwDlgCallback.setDevice(l_etDevice);
        try
        {
            return FXUtil.callLaterAndWait(() -> new LoginDialog(l_parent, l_etDevice, l_forceChangePwDlgCallback, null)
                    .showModal() == DialogOption.OK);
        }
        catch (InvocationTargetException e)
        {
            throw new RuntimeException(e);
        }
    }
}
