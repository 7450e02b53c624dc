package de.galrivio.sopas.et.view.catalog.management;

/**
 * Representing different modes for staring the DeviceCatalog Wizard.
 * Based on this mode a selected page will be displayed to the user
 */
public enum DeviceCatalogWizardStartingMode
{
	/**
	 * Default starting mode - the wizard will be opened starting from the beginning,
	 * -> SelectManagementFunctionPage
	 */
	DEFAULT,

	/**
	 * Start, Installation of the devices,
	 * -> SelectSourcePage
	 */
	START_INSTALL,

	/**
	 * Start,Uninstallation of the devices,
	 * -> SelectInstalledDevicesPage
	 */
	START_UNINSTALL,

	/**
	 * Start, Export of the devices as sdd
	 * -> SelectInstalledDevicesForExportPage
	 */
	START_EXPORT,

	/**
	 * Start, Update of the devices
	 * -> SelectInternetDevicesPage
	 */
	START_UPDATE;

}
