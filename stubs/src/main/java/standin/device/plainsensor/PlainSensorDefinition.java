/* Stand-in: Device description of the PlainSensor stand-in driver (see PlainSensorDriver). */
package standin.device.plainsensor;

import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.devicedefinition.Authenticator;
import de.galrivio.sopas.framework.core.device.devicedefinition.DeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CIDStructure;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.Condition;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.ConditionManager;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.DeviceMethod;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.DeviceParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.ScalarType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.StringType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.StructType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device definition: the parameters every device window reads (ident, serial number, firmware version, location name)
 * at the indexes of a device's standard block (0, 3, 4, 2), as the scan and the stand-in's table number them, the login
 * method and the user levels Maintenance and Authorized client, no events.
 */
public class PlainSensorDefinition extends DeviceDefinition {

  public PlainSensorDefinition() {
    super("PlainSensor", "PlainSensor", 0);
  }

  @Override
  protected Authenticator getDefaultAuthenticator() {
    return new Authenticator() {
      @Override
      protected List<LevelSpec> getLevelSpecs() {
        return Arrays.asList(new LevelSpec(UserLevel.MAINTENANCE, UserLevel.MAINTENANCE, false, false),
            new LevelSpec(UserLevel.AUTHORIZEDCLIENT, UserLevel.AUTHORIZEDCLIENT, false, false));
      }
    };
  }

  /** The device has no conditions. */
  @Override
  protected ConditionManager createConditionManager() {
    return new ConditionManager(new ArrayList<Condition>());
  }

  @Override
  protected CIDStructure createCIDStructure() {
    CIDStructure l_cid = new CIDStructure("PlainSensor", 0);
    l_cid.getRoot().addChild(DeviceParameter.createParameter(0, "DeviceIdent", UserLevel.RUN, false,
        StructType.createNamedStruct("DeviceIdent", new BasicType[] {
            StringType.createString("Name", 32, "PlainSensor"), StringType.createString("Version", 16, "V1.00") }),
        UserLevel.RUN));
    l_cid.getRoot().addChild(DeviceParameter.createParameter(3, "SerialNumber", UserLevel.RUN, false,
        StringType.createString(16, "00000001"), UserLevel.RUN));
    l_cid.getRoot().addChild(DeviceParameter.createParameter(4, "FirmwareVersion", UserLevel.RUN, false,
        StringType.createString(16, "1.0.0"), UserLevel.RUN));
    l_cid.getRoot().addChild(DeviceParameter.createParameter(2, "LocationName", UserLevel.RUN, true,
        StringType.createString(32, "Hall 1"), UserLevel.RUN));
    l_cid.getRoot().addChild(DeviceMethod.createMethod(0, "SetAccessMode", UserLevel.RUN,
        StructType.createNamedStruct("SetAccessModeArgs", new BasicType[] {
            ScalarType.createSInt("NewMode", null, (byte) 0), ScalarType.createUDInt("Password", null, 0L) }),
        StructType.createNamedStruct("SetAccessModeResult", new BasicType[] { BasicType.createBool("success") }), false, false));
    return l_cid;
  }
}
