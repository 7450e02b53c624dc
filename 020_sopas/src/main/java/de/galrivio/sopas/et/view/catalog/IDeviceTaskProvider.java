package de.galrivio.sopas.et.view.catalog;

import de.galrivio.sopas.et.view.catalog.management.DeviceCatalogWizardStartingMode;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.List;

/**
 * Is returning the list of all device-related tasks.
 * In the Start-Screen this will be a list of only one device (if it is selected in the treeView).
 * In all other dialogs, the list will contain multiple device idents.
 */
public interface IDeviceTaskProvider {
   
   /**
    * Opens the add-devices-dialog and adds this one device to the runtime.
    *
    * @param ident the ident
    */
   void addDevice(final Ident ident);
   
   /**
    * Opens the add-devices-dialog, checking the given device and adds the selected ones to
    * the runtime.
    *
    * @param ident is the checked one in the dropdown
    */
   void addSelectedDevicesStartWith(Ident ident);
   
   /**
    * Opens the add-devices-dialog and adds the selected once to the runtime.
    */
   void addSelectedDevices();
   
   /**
    * Opens the uninstall-devices-dialog and uninstalls and removes the selected once from the runtime.
    */
   void uninstallSelectedDevices();
   
   /**
    * Gets the selected devices.
    *
    * @return the selected devices
    */
   List<Ident> getSelectedDevices();
   
   /**
    * Opens the correct device catalog wizard and then removes the uninstalled devices
    *
    * @param startingModeProperty the starting mode property
    */
   void openCatalogWizard(final DeviceCatalogWizardStartingMode startingModeProperty);
   
   /**
    * Opens the correct device management wizard and then removes the uninstalled devices
    *
    * @param startingModeProperty the starting mode property
    */
   void openManagementWizard(final DeviceCatalogWizardStartingMode startingModeProperty);
   
}
