/* Stand-in: Device description of the PlainSensor stand-in driver (see PlainSensorDriver). */
package standin.device.plainsensor;

import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.devicedefinition.Authenticator;
import de.galrivio.sopas.framework.core.device.devicedefinition.DeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CIDStructure;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.DeviceEvent;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.Condition;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.ConditionManager;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.DeviceMethod;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.DeviceParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.ArrayType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.EnumType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.ScalarType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.StringType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.StructType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device definition: the parameters every device window reads (ident, serial number, firmware version, location name)
 * at the indexes of a device's standard block (0, 3, 4, 2), as the scan and the stand-in's table number them, the login
 * method and the user levels Maintenance and Authorized client, no events. A PlainSensor that takes its firmware over FTP
 * (PlainSensorFtp) also has the members of addFtpMembers.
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
    addSecureUserLevelMethods(l_cid);
    return l_cid;
  }

  /**
   * The members that the DIV03 firmware download (FtpDeviceAdapter) calls: FTPCredentials (user, password of the
   * device's FTP server, answered by standin.device.FtpDevice), FTPInstall and FTPReset after the transfer, FTPList
   * (user level in, file names out) and FTPSelect (file names in) for the transfer from the device, and the event
   * FTPFeedback with its Message.
   */
  static void addFtpMembers(CIDStructure cid) {
    cid.getRoot().addChild(DeviceParameter.createParameter(5, "FTPCredentials", UserLevel.RUN, false,
        StructType.createNamedStruct("FTPCredentials", new BasicType[] {
            StringType.createString("user", 32, ""), StringType.createString("password", 32, "") }), UserLevel.RUN));
    cid.getRoot().addChild(DeviceMethod.createMethod(30, "FTPInstall", UserLevel.RUN, null, null, false, false));
    cid.getRoot().addChild(DeviceMethod.createMethod(31, "FTPList", UserLevel.RUN,
        StructType.createNamedStruct("FTPListArgs", new BasicType[] { ScalarType.createInt("UserLevel", null, (short) 0) }),
        StructType.createNamedStruct("FTPListResult", new BasicType[] { ArrayType.createArray("ReturnValue", 32,
            StringType.createString(64, "")) }), false, false));
    cid.getRoot().addChild(DeviceMethod.createMethod(32, "FTPSelect", UserLevel.RUN,
        StructType.createNamedStruct("FTPSelectArgs", new BasicType[] { ArrayType.createArray("ParameterValue", 32,
            StringType.createString(64, "")) }), null, false, false));
    cid.getRoot().addChild(DeviceMethod.createMethod(33, "FTPReset", UserLevel.RUN, null, null, false, false));
    cid.getRoot().addChild(DeviceEvent.createUnreliableEvent(0, "FTPFeedback",
        StructType.createNamedStruct("FTPFeedback", new BasicType[] { StringType.createString("Message", 128, "") })));
  }

  /**
   * The secure user level methods of a CoLa 2 device, laid out as Cola2DeviceImpl and StandardLoginProvider read them
   * (answered by the device stand-in's Cola2Users): login by challenge and response, password change, user level
   * management and password recovery; every "result" is 0 for success.
   */
  private static void addSecureUserLevelMethods(CIDStructure cid) {
    Object[][] l_methods = {
      { "GetChallenge", new BasicType[] { level() }, new BasicType[] { result("result"), StructType.createNamedStruct(
          "S_OpMode_ChallengeRequest", new BasicType[] { bytes("usiChallenge", 16, true), bytes("usiSalt", 16, true) }) } },
      { "SetUserLevel", new BasicType[] { level(), bytes("challengeResponse", 32, true) }, null },
      { "ChangePassword", new BasicType[] { level(), bytes("encryptedMessage", 128, false) }, null },
      { "GetUserLevelInformation", null, new BasicType[] { ArrayType.createArray("userLevels", 8, StructType.createNamedStruct(
          "UserLevelInfo", new BasicType[] { BasicType.createBool("isDefeatable"), BasicType.createBool("isEnabled") })) } },
      { "EnableUserLevel", new BasicType[] { levelNumber(), BasicType.createBool("isEnabled") }, null },
      { "GetUserLevelPasswordState", new BasicType[] { levelNumber() }, null },
      { "SwitchChangeDefaultPasswordDialogState", new BasicType[] { levelNumber(), BasicType.createBool("isEnabled") }, null },
      { "StartPasswordRecovery", null, new BasicType[] { result("result"), bytes("challenge", 64, false) } },
      { "GetPasswordRecoveryStatus", null, new BasicType[] { result("status"), bytes("challenge", 64, false),
          ScalarType.createUSInt("remainingLoginAttempts", null, (short) 0) } },
      { "CompletePasswordRecovery", new BasicType[] { bytes("response", 32, true) }, null },
      { "CancelPasswordRecovery", null, new BasicType[0] } };
    for (int i = 0; i < l_methods.length; i++) {
      String l_name = (String) l_methods[i][0];
      BasicType[] l_args = (BasicType[]) l_methods[i][1];
      BasicType[] l_results = l_methods[i][2] == null ? new BasicType[] { result("result") } : (BasicType[]) l_methods[i][2];
      cid.getRoot().addChild(DeviceMethod.createMethod(10 + i, l_name, UserLevel.RUN,
          l_args == null ? null : StructType.createNamedStruct(l_name + "Args", l_args),
          l_results.length == 0 ? null : StructType.createNamedStruct(l_name + "Result", l_results), false, false));
    }
  }

  /** The user level as the login methods take it: Run (0) to Service (4). */
  private static BasicType level() {
    return EnumType.createEnum8("userLevel", new String[] { "Run", "Operator", "Maintenance", "AuthorizedClient", "Service" },
        new short[] { 0, 1, 2, 3, 4 }, (short) 1);
  }

  /** The user level as the user level management methods take it: a number. */
  private static BasicType levelNumber() {
    return ScalarType.createUSInt("userLevel", null, (short) 1);
  }

  /** The results of the methods (recovery status: 0 inactive, 1 active). */
  private static BasicType result(String name) {
    return EnumType.createEnum8(name, new String[] { "Success", "InvalidClient", "NotAccepted", "UnknownChallenge", "Refused",
        "TimelockActive" }, null, (short) 0);
  }

  private static BasicType bytes(String name, int length, boolean fixed) {
    BasicType l_byte = ScalarType.createUSInt(null, (short) 0);
    return fixed ? ArrayType.createFixedArray(name, length, l_byte) : ArrayType.createArray(name, length, l_byte);
  }
}
