/* Stand-in: Page bean resources of the PlainSensor stand-in driver (see PlainSensorDriver). */
package standin.device.plainsensor.pages.resources;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.interfaces.IArguments;
import de.galrivio.sopas.framework.frontend.interfaces.IBeanResource;

/** Resources of the device's page beans; the device has none, so every lookup reports a missing bean. */
public class BeanResources implements IBeanResource {

  public BeanResources(IDeviceObject device) {
  }

  @Override
  public IArguments getBeanResource(String key) {
    return null;
  }
}
