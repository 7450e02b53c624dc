/*
 * Attaches double-click handlers to three labels of the status bar, and each handler receives a
 * device object. A double-click on the device name opens the communication settings. A
 * double-click on the download mode toggles that device's mode; switching to immediate while the
 * device is online first runs the download-modified action, and the switch is applied only if that
 * action succeeds. A double-click on the connection parameter builds a named-value set holding the
 * device.
 */
package de.galrivio.sopas.et.swinggui.multiview.layout.defaultui;

import de.galrivio.sopas.et.swinggui.multiview.StatusBar;
import de.galrivio.sopas.framework.common.DownloadMode;
import de.galrivio.sopas.framework.core.device.IInternalDeviceObject;
import de.galrivio.sopas.framework.frontend.actions.CommSettingsAction;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

public class DefaultStatusBar extends StatusBar
{

	public DefaultStatusBar()
	{

		getDeviceNameLabel().addMouseListener(new DoubleClickMouseAdapter(){
			protected void onDoubleClick(final IInternalDeviceObject ideo){
				// The action is given a null event, and the device argument is not used here.
				new CommSettingsAction().actionPerformed(null);
			}
		});

		getDownloadModeLabel().addMouseListener(new DoubleClickMouseAdapter(){
			protected void onDoubleClick(IInternalDeviceObject ideo)
			{
				  // This is a two-way toggle: ON_DEMAND becomes IMMEDIATE, and any other mode
				  // becomes ON_DEMAND.
				  DownloadMode l_new = ideo.getDownloadMode().equals(DownloadMode.ON_DEMAND)
                    ? DownloadMode.IMMEDIATE : DownloadMode.ON_DEMAND;

                boolean l_bSetDownloadMode = true;
                if( l_new.equals(DownloadMode.IMMEDIATE) && ideo.isOnline() )
                {
                    IToolAction l_action = (IToolAction) FrontendResources.getBean("DownloadModifiedAction");
                    // If the action returns false, the device keeps its current mode.
                    l_bSetDownloadMode = l_action.execute();
                }
                if( l_bSetDownloadMode )
                {
				    ideo.setDownloadMode(l_new);
                }
			}
		});

		getConnParameterLabel().addMouseListener(new DoubleClickMouseAdapter(){
			protected void onDoubleClick(IInternalDeviceObject ideo)
			{
			      INamedValues l_args = new NamedValues();
	                l_args.setValue("KEY_DEVICE", ideo);
			}
		});

	}
}
