package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.dialogs.LoginDialog;
import de.galrivio.sopas.uiutils.BusyGlassPane;
import de.galrivio.sopas.uiutils.SwingUtil;

import javax.swing.JDialog;

/**
 * Action for doing the device login procedure.
 * <ul>
 * <b>in-args:</b>
 * <li><b>KEY_USERLEVEL </b>The userlevel to log in with. The value is of type UserLevel.</li>
 * <li><b>KEY_ALLOWGROUP </b>Group setting passed to the login dialog. The value is of type Boolean
 * and optional.</li>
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
            l_device = ((ViewControllerHost) AppContext.getBean("ViewControllerHost", ViewControllerHost.class))
                    .getViewController().getActiveDevice();
        }
        
        // The cast fails for values that are not a UserLevel. A missing value reaches the dialog
        // as null.
        UserLevel l_level = (UserLevel) arguments.getValue(KEY_USERLEVEL);
        
        // The third argument is true only when KEY_ALLOWGROUP holds exactly Boolean.FALSE. Both
        // null and TRUE give false.
        LoginDialog l_ld = new LoginDialog
        (
                l_device, 
                l_level, 
                Boolean.FALSE.equals(this.arguments.getValue(KEY_ALLOWGROUP))
        );
        
        final JDialog l_dlg = l_ld.createDialog(((ViewControllerHost) AppContext.getBean("ViewControllerHost",
                ViewControllerHost.class)).getViewController().getParentWindow(), null);
        // The glass pane is set before the show request, so it is in place once the dialog
        // appears.
        l_dlg.setGlassPane(BusyGlassPane.createIndeterminateInstance());
        SwingUtil.invokeThreadSafe(new Runnable()
        {
            @Override
            public void run()
            {
                l_dlg.setVisible(true);
            }
        });
        return l_ld.getSuccess();
    }
}
