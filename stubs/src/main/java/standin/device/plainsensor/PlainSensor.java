/* Stand-in: Core main class of the PlainSensor stand-in driver (see PlainSensorDriver). */
package standin.device.plainsensor;

import de.galrivio.sopas.framework.core.device.DeviceObject;

import java.util.Collections;
import java.util.List;

/** Core main class of a device driver in the generated (legacy) form: one device definition. */
public class PlainSensor extends DeviceObject {

  private final PlainSensorDefinition m_definition = new PlainSensorDefinition();

  @Override
  public List<?> getAllParameters() {
    return m_definition.getAllParameters();
  }

  @Override
  protected List<?> createDeviceDefinitions() {
    return Collections.singletonList(m_definition);
  }
}
