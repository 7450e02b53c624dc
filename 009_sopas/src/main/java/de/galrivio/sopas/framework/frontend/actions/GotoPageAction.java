package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.layout.IPageManager;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Goto the the given page 
 * 
 * An arguments object is required.
 * <ul>
 * <b>in-args:</b>
 * <li><b>KEY_DEVICEPAGE_NAME </b>Indicates the page that should be loaded. The value is of type 
 * String and mandatory.</li>
 * <li><b>KEY_DEVICE_PREFIX </b>The device prefix used for the page ident. The value is of type 
 * String and is optional.</li>
 * <li><b>KEY_EDITELEMENT_NAME </b>If the a variable should be shown in edit mode the name of that variable can
 * be given here. The value is of type String and is optional.</li>
 * <li><b>KEY_DEVICE </b>If a device should be used that is not the active device.
 * The value is of type IDeviceObject and optional.</li>
 * </ul>
 * 
 * <ul>
 * <b>out-args:</b>
 * <li>-
 * </ul>
 */
public class GotoPageAction extends BasicAction
{

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 8196488476069550413L;

    private static final Logger LOG = Logger.getLogger(GotoPageAction.class.getName());

    /**
     * Mandatory. If it is absent, execute logs and returns false before any page is loaded.
     */
    public static final String KEY_DEVICEPAGE_NAME = "KEY_DEVICEPAGE_NAME";

    /**
     * Optional. It goes into DevicePageIdent as it is, null included.
     */
    public static final String KEY_DEVICE_PREFIX = "KEY_DEVICE_PREFIX";
    
    /**
     * Optional. It is read inside the Runnable, so the value used is the one present when gotoPage
     * runs, not when execute starts.
     */
    public static final String KEY_EDITELEMENT_NAME = "KEY_EDITELEMENT_NAME";

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute()
    {
        boolean l_success = true;
        ViewController l_vc = AppContext.getBean("ViewControllerHost", ViewControllerHost.class)
                .getViewController();
        // TEMP reguires a viewController.
        if (l_vc == null)
        {
            LOG.log(Level.WARNING, "arguments do not contain the viewController!");
            l_vc = AppContext.getBean("ViewControllerHost", ViewControllerHost.class)
                    .getViewController();
        }

        // 1. check if there is a device or fallback to current active IDeviceObject
        IDeviceObject l_device = (IDeviceObject) arguments.getValue("KEY_DEVICE");
        // An explicit KEY_DEVICE takes precedence over the active device of the view controller.
        if (l_device == null)
        {
            // Access the active device from the view controller
            l_device = l_vc.getActiveDevice();
            // With no device given and none active, execute fails before reading any other
            // argument.
            if (l_device == null)
            {
                LOG.log(Level.SEVERE, "No active device to show a devicepage for!");
                return false;
            }
        }

        // 2. check for name
        String l_devicePageName = (String) arguments.getValue(KEY_DEVICEPAGE_NAME);
        if (l_devicePageName == null)
        {
            LOG.log(Level.SEVERE, "No DevicePage name given!");
            return false;
        }
        
        // 3. get prefix
        final String l_devicePrefix = (String) arguments.getValue(KEY_DEVICE_PREFIX);

        // 4. Now load the page...
        final DevicePageIdent l_ident = new DevicePageIdent(l_device, l_devicePrefix, l_devicePageName);

        // 5. let device load the page
        final IPageManager l_pageManager = l_vc.getLayout().getPageManager();
        
        // GUI interaction - do that in swing thread
        SwingUtil.invokeThreadSafe(new Runnable()
        {

            @Override
            public void run()
            {
                String l_editElementName = (String) arguments.getValue(KEY_EDITELEMENT_NAME);
                l_pageManager.gotoPage(l_ident, l_editElementName, false);
            }
        });

        // l_success is never reassigned. This point always reports true, whatever gotoPage does on
        // the Swing thread.
        return l_success;
    }

}
