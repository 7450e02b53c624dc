/* Stand-in: Page bean arguments of the PlainSensor stand-in driver (see PlainSensorDriver). */
package standin.device.plainsensor.pages.arguments;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.interfaces.IBeanArguments;
import de.galrivio.sopas.framework.frontend.interfaces.IBeanResource;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;

/** Arguments of the device's page beans; its one page (ParametersPage) needs none. */
public class BeanArguments implements IBeanArguments {

  public BeanArguments(IDeviceObject device) {
  }

  @Override
  public INamedValues getBeanArguments(String beanName) {
    return null;
  }

  @Override
  public void setBeanResource(IBeanResource beanResource) {
  }
}
