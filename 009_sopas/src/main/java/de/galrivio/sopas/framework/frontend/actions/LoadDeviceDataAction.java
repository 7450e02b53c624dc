package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.dialogs.LoadDeviceDataSheet;
import de.galrivio.sopas.framework.frontend.layout.legacysimpleui.LegacySimpleLayout;

import java.awt.Container;

import javax.swing.JDialog;

/**
 * Action for loading device data into the active device.
 * <ul>
 * <b>in-args:</b>
 * <li><b>KEY_FILENAME </b>The file name to load data from. The value is of type 
 * String and is optional.</li>
 * </ul>
 */
public class LoadDeviceDataAction extends BasicAction
{
    /**
     * Optional. A null file name is passed unchanged to LoadDeviceDataSheet.
     */
    public static final String KEY_FILENAME = "KEY_FILENAME";
    
    public static final String KEY_SOURCEDATA = "KEY_SOURCEDATA";

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute()
    {
        String l_fileName = (String) this.arguments.getValue(KEY_FILENAME);
        
        ViewController l_vc = AppContext.getBean("ViewControllerHost", ViewControllerHost.class)
                .getViewController();
        // This is always the active device; unlike the other actions, no KEY_DEVICE is read.
        IDeviceObject l_device = l_vc.getActiveDevice();
        Container l_parent = l_vc.getParentWindow();
        // The sheet is told whether the legacy simple layout is in use.
        boolean l_isLegacy = l_vc.getLayout() instanceof LegacySimpleLayout;
        
        // prepare the sheet that loads the device data
        LoadDeviceDataSheet l_sheet = new LoadDeviceDataSheet(l_device, l_fileName, l_isLegacy);
        JDialog l_dlg = l_sheet.createDialog(l_parent);
        
        // Shown directly on the calling thread. There is no SwingUtil.invokeThreadSafe here,
        // unlike the neighbouring actions.
        l_dlg.setVisible(true);
        
        // Always true, whatever happens in the sheet.
        return true;
    }

}
