package de.galrivio.sopas.framework.frontend.devicepage.dynamic;

/**
 * All {@link de.galrivio.sopas.framework.comm.device.Device} which provide Java-coded UI pages
 * can implement this interface to incorporate these pages seamlessly into the GUI structure of TiM. 
 */
public interface IDevicePageExtender {
  /** Name to which this class has to be registered */
  public static final String EXTENDER = "DevicePages";
  
  /**
   * This method creates a new {@link DevicePage} as specified by the supplied name
   * and delivers it to TiM for integration into the rest of the user interface.
   * Before this method is called, there will be an appropriate representation
   * in the SUDD, so this representation has to correspond to the special requirements of the
   * page.
   * 
   * NOTE: The returned object must be an instance of {@link DevicePage}. This is not checked.
   * 
   * @param name The name of the page to create
   * @return The created page: An instance of {@link DevicePage} or null, if creation failed.
   */
  Object createDevicePage(String name);
  
  /**
   * By calling this method, TiM asks for availability of a Java-coded UI page.
   * 
   * @param name The name of the page to create
   * @return True: A page with the given name is available and can be created; false: It is not possible to create a page with the given name
   */
  boolean devicePageExists(String name);
}
