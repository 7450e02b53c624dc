package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.devicepage.dynamic.IDevicePageExtender;
import de.galrivio.sopas.framework.frontend.dialogs.ExtraPage;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.utils.Assert;

/**
 * Factory class to create (load) DevicePages.
 * 
 * 
 */
public final class DevicePageFactory {

  /**
   * Creates a device page, described by <code>DevicePageIdent</code>.
   * 
   * @param pageIdent
   *          the page id
   * @return the generated device page. <code>Should</code> never be null.
   */
  public static IDevicePage createDevicePage(DevicePageIdent pageIdent) {
    return createDevicePage(pageIdent.getDevice(), pageIdent.getPrefix(),
        pageIdent.getPageName(), pageIdent.getTreeNodeId());
  }

  /**
   * Creates the specified device page.
   * 
   * @param device
   *          the device to be set for the page
   * @param prefix
   *          the prefix
   * @param devicePageName
   *          the device page name for searching the correct page
   * 
   * @return the device page, should not be <code>null</code>
   */
  public static IDevicePage createDevicePage(IDeviceObject device, String prefix, String devicePageName) {
    return createDevicePage(device, prefix, devicePageName, null);
  }

  /**
   * Creates the specified device page.
   * 
   * @param device
   *          the device to be set for the page
   * @param prefix
   *          the prefix
   * @param devicePageName
   *          the device page name for searching the correct page
   * @param treeNodeId
   *          the tree node id
   * 
   * @return the device page, should not be <code>null</code>
   */
  public static IDevicePage createDevicePage(IDeviceObject device, String prefix, String devicePageName, String treeNodeId) {


    IDevicePage l_devicePage = null;

    // Both names match case-insensitively. Any other name is looked up through the device's
    // "DevicePages" extender, and a null name fails here.
    if (devicePageName.equalsIgnoreCase("ExtraPage")) {
      l_devicePage = new ExtraPage(device, prefix, 1);
    } else if (devicePageName.equalsIgnoreCase("ProjectExtraPage")) {
      l_devicePage = new ExtraPage(device, prefix, 2);
    } else {
      // extract pages from devicelibrary
      IDevicePageExtender l_extender = (IDevicePageExtender) device.getExtender("DevicePages");
      l_devicePage = (IDevicePage) l_extender.createDevicePage(devicePageName);
    }

    // The page name is included so a failed lookup can be traced to its library entry.
    Assert.evalAssertion(l_devicePage != null,
        "Could not load LibraryObject for DevicePage \"" + devicePageName + "\"");

    // The ident keeps all four inputs, so createDevicePage(DevicePageIdent) can build the same
    // page again. The three-argument overload stores a null tree node id.
    DevicePageIdent l_ident = new DevicePageIdent(device, prefix, devicePageName, treeNodeId);

    // Set the DevicePageIdent to the new created page
    l_devicePage.setIdent(l_ident);
    // return the page
    return l_devicePage;
  }
}
