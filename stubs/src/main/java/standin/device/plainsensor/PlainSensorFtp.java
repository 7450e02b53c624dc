/* Stand-in: Core main class of the PlainSensor stand-in driver whose firmware download is the DIV03 transfer over FTP (see PlainSensorDriver -firmware Div03Ftp). */
package standin.device.plainsensor;

import de.galrivio.sopas.framework.core.device.DeviceObject;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CIDStructure;

import java.util.Collections;
import java.util.List;

/** The PlainSensor with the members that the DIV03 plug-in calls on the device (PlainSensorDefinition.addFtpMembers). */
public class PlainSensorFtp extends DeviceObject {

  private final PlainSensorDefinition m_definition = new PlainSensorDefinition() {
    @Override
    protected CIDStructure createCIDStructure() {
      CIDStructure l_cid = super.createCIDStructure();
      addFtpMembers(l_cid);
      return l_cid;
    }
  };

  @Override
  public List<?> getAllParameters() {
    return m_definition.getAllParameters();
  }

  @Override
  protected List<?> createDeviceDefinitions() {
    return Collections.singletonList(m_definition);
  }
}
