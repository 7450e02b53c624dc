package de.galrivio.div05.firmwaredownload.standalone;

import de.galrivio.div05.firmwaredownload.gui.FirmwareDownloadPane;

import javax.swing.JMenuItem;

/**
 * Contract for plugins that add a menu item and work on the main FirmwareDownloadPane.
 */
public interface AddOn {

	/**
	 * Kinds of add-on, numbered 0 to 2 from customer through OEM to developer.
	 */
	public static final int PLUGIN_CUSTOMER  = 0;
	public static final int PLUGIN_OEM       = 1;
	public static final int PLUGIN_DEVELOPER = 2;

	/**Return the menu item, which will be added to PackageLoaders menu bar.
	 */
	public abstract JMenuItem getMenuItem();

	/**Sets the FirmwareDownloadPane, so that the plugin can access the firmware/config file etc...
	 */
	public abstract void setPane(FirmwareDownloadPane pane);


	public abstract int getKindOfAddon();
}
