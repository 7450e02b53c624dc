package de.galrivio.sopas.framework.device.model.plainsensor;

import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.devicedefinition.Authenticator;
import de.galrivio.sopas.framework.core.device.devicedefinition.DeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CIDStructure;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.Condition;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.ConditionManager;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.DeviceParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.StringType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.StructType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The device definition: the parameters every device window reads (ident, serial number, firmware version, location name), no methods, no events, no further user levels. */
public class PlainSensorDefinition extends DeviceDefinition {

  public PlainSensorDefinition() {
    super("PlainSensor", "PlainSensor", 0);
  }

  @Override
  protected Authenticator getDefaultAuthenticator() {
    return new Authenticator() {
      @Override
      protected List<LevelSpec> getLevelSpecs() {
        return Collections.emptyList();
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
    l_cid.getRoot().addChild(DeviceParameter.createParameter(1, "SerialNumber", UserLevel.RUN, false,
        StringType.createString(16, "00000001"), UserLevel.RUN));
    l_cid.getRoot().addChild(DeviceParameter.createParameter(2, "FirmwareVersion", UserLevel.RUN, false,
        StringType.createString(16, "1.0.0"), UserLevel.RUN));
    l_cid.getRoot().addChild(DeviceParameter.createParameter(3, "LocationName", UserLevel.RUN, true,
        StringType.createString(32, "Hall 1"), UserLevel.RUN));
    return l_cid;
  }
}
