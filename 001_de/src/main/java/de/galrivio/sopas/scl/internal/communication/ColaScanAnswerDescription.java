/*
 * Describes, as a static type tree, the DeviceInfo structure that a CoLa device returns from its
 * GetDeviceInfo method, and wraps that tree in a device description with one method.
 * getAnswerDescription builds the tree from the bottom up with the typesystem builders. It creates
 * scalars, strings and enums first, then sub-structs and arrays, and last the DeviceInfo struct,
 * whose seventeen elements follow a fixed order. createInstance turns that struct into the return
 * value of the GetDeviceInfo method and registers it in a DeviceDescription. getInstance builds
 * this description on its first call and returns the stored object afterwards. The public string
 * constants are the element names used in the tree, so members can be referred to by the same
 * names.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.scl.DeviceDescription;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BoolXType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.ContType;
import de.galrivio.sopas.typesystem.staticimpl.Enum8Type;
import de.galrivio.sopas.typesystem.staticimpl.MethodInType;
import de.galrivio.sopas.typesystem.staticimpl.ReturnValueType;
import de.galrivio.sopas.typesystem.staticimpl.SContType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntXType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;

/**
 * Basic CoLa scan answer description as returned by the 'GetDeviceInfo' method.
 * 
 */
public final class ColaScanAnswerDescription {

   // Endpoints
   /**
    * Element names.
    */
   public static final String ENDPOINTS = "Endpoints";
   /**
    * Name of the struct that forms each element of the Endpoints array; it pairs a Protocol enum
    * with an EndpointsArray of settings.
    */
   public static final String ENDPOINTS_STRUCT = "EndpointsStruct";
   /**
    * Name of the inner array of EndpointSettings entries inside each EndpointsStruct; it is not
    * fixed length and is built with capacity 128.
    */
   public static final String ENDPOINTS_ARRAY = "EndpointsArray";
   /**
    * Name of the key/value struct used as the element type of EndpointsArray; its members reuse
    * the shared KEY and VALUE names.
    */
   public static final String ENDPOINT_SETTINGS = "EndpointSettings";
   /**
    * Name of the Enum8 member that selects an endpoint's protocol; its choice labels come from
    * ColaProtocol.
    */
   public static final String PROTOCOL = "Protocol";
   

   /**
    * Name of the DeviceInfo array of general communication settings, built with capacity 64; its
    * elements are named by GEN_COM_SETTINGS_ENTRIES, not by this constant.
    */
   public static final String GENERAL_COM_SETTINGS = "GeneralComSettings";
   /**
    * Name of the key/value struct type used for each element of the GeneralComSettings array.
    */
   public static final String GEN_COM_SETTINGS_ENTRIES = "genComSettingsEntries";

   /**
    * Name of the array of InterfacesStruct entries that lists the scan interfaces, built with
    * capacity 32.
    */
   public static final String SCAN_IF = "ScanIF";
   /**
    * Element names.
    */
   public static final String AUX_ENTRIES = "auxEntries";
   /**
    * Name of the struct type used for each auxEntries element: a fixed-length 4-character key
    * followed by a value array of bytes.
    */
   public static final String AUX_ENTRIES_USERTYPE_STRUCT = "auxEntriesUsertypeStruct";
   /**
    * Array name for the USINT values of a key/value entry, capacity 32. The auxiliary, general
    * communication and endpoint settings structs all share it, so it is unique only within its
    * enclosing struct.
    */
   public static final String VALUE = "value";
   /**
    * Name of a single USINT element of a value array, default 0, shared by all three key/value
    * structs.
    */
   public static final String VALUE_ENTRY = "valueEntry";
   /**
    * Name of the fixed-length 4-character string key, shared by all three key/value structs.
    */
   public static final String KEY = "key";

   /**
    * Element names.
    */
   public static final String TELEGRAM_BUFFER_SIZE = "TelegramBufferSize";
   public static final String SDD_SIZE = "SddSize";
   /**
    * Element names for the three strings at positions 9 to 11 of DeviceInfo; each is built as a
    * StringType of 32 that is not fixed length.
    */
   public static final String TYPE_CODE = "TypeCode";
   public static final String FIRMWARE_VERSION = "FirmwareVersion";
   public static final String ORDER_NUMBER = "OrderNumber";

   // REQUIRED USER ACTION FLAGS
   public static final String REQUIRED_USER_ACTION = "RequiredUserAction";

   /**
    * Element names.
    */
   public static final String CONFIRM_CONFIGURATION_FLAG = "ConfirmConfigurationFlag";
   /**
    * Names of the BoolX members that follow ConfirmConfigurationFlag in the RequiredUserAction
    * container, listed in the order they are added. The four check names carry no Flag suffix in
    * their string values, so lookups must use these exact strings.
    */
   public static final String CHECK_CONFIGURATION_FLAG = "CheckConfiguration";
   public static final String CHECK_ENVIRONMENT_FLAG = "CheckEnvironment";
   public static final String CHECK_APPLICATION_INTERFACES_FLAG = "CheckApplicationInterfaces";
   public static final String CHECK_DEVICE_FLAG = "CheckDevice";
   public static final String RUN_SETUP_PROCEDURE_FLAG = "RunSetupProcedureFlag";
   public static final String CHECK_FIRMWARE_FLAG = "CheckFirmwareFlag";
   public static final String WAIT_FLAG = "WaitFlag";
   /**
    * Name of the UIntX member that closes the RequiredUserAction container after the eight BoolX
    * flags.
    */
   public static final String REQUIRED_USER_ACTION_RESERVED_FLAG = "RequiredUserActionReservedFlag";

   /**
    * Interface flags.
    */
   public static final String FLAGS = "Flags";
   /**
    * Names of the four BoolX members of the Flags container, in the order they are added:
    * LittleEndian, ComByIndex, ComByName, SDDAvailable.
    */
   public static final String LITTLE_ENDIAN_FLAG = "LittleEndian";
   public static final String COM_BY_INDEX_FLAG = "ComByIndex";
   public static final String COM_BY_NAME_FLAG = "ComByName";
   public static final String SDD_AVAILABLE_FLAG = "SDDAvailable";

   /** Device identification names. */
   public static final String SERIAL_NUMBER = "SerialNumber";
   /**
    * DeviceName, ApplicationSpecificName and ProjectName take positions 5 to 7 of DeviceInfo.
    * SerialNumber follows at position 8, even though its constant is declared before them.
    */
   public static final String DEVICE_NAME = "DeviceName";
   public static final String APPLICATION_SPECIFIC_NAME = "ApplicationSpecificName";
   public static final String PROJECT_NAME = "ProjectName";

   /**
    * Name of the Enum8 device state member at position 3; its nine choices run from 0
    * (DS_UnknownState) to 8 (DS_FatalError).
    */
   public static final String DEVICE_STATUS = "DeviceStatus";
   
   /**
    * Name of the sub-struct at position 2 of DeviceInfo that holds the version numbers and the
    * classifier.
    */
   public static final String CID_VERSION = "CidVersion";

   // CID VERSION MEMBERS
   public static final String PATCH_VERSION = "MicroVersion";
   /**
    * Member names in the order the CidVersion struct lays them out: MajVersion, MinVersion,
    * MicroVersion, BuildNumber, VersionClassifier. The patch constant's string value is
    * MicroVersion, so lookups must use that spelling.
    */
   public static final String MINOR_VERSION = "MinVersion";
   public static final String MAJOR_VERSION = "MajVersion";
   /**
    * BuildNumber is the only UDINT member of CidVersion, with default 0L; the three version
    * numbers are UINT with default 0.
    */
   public static final String BUILD_NUMBER = "BuildNumber";
   /**
    * Enum8 with the choices RC=0, A=1, B=2, R=3 and S=4, added in that order.
    */
   public static final String VERSION_CLASSIFIER = "VersionClassifier";

   /**
    * Name of the string at position 1, directly after DeviceInfoVersion; it is built as a
    * StringType of 32 that is not fixed length.
    */
   public static final String CID_NAME = "CidName";

   /**
    * Interface's members.
    */
   public static final String INTERFACE_NUMBER = "InterfaceNumber";
   /**
    * Members of each InterfacesStruct in order: a UINT number with default 0, then a name string
    * built with capacity 64 that is not fixed length.
    */
   public static final String INTERFACE_NAME = "InterfaceName";

   /**
    * Structure names.
    */
   public static final String INTERFACES_STRUCT = "InterfacesStruct";
   /**
    * Name of the top-level struct that getAnswerDescription returns and createInstance uses as the
    * GetDeviceInfo return value.
    */
   public static final String DEVICE_INFO = "DeviceInfo";

   /**
    * Name of the UINT member at position 0 of DeviceInfo, default 0.
    */
   public static final String DEVICE_INFO_VERSION = "DeviceInfoVersion";

   /** Lazily initialized instance. */
   private static IDeviceDescription ms_instance = null;

   /**
    * Static accessor of the device description used as answer of a GetDeviceInfo method.
    * 
    * @return Instance of the DeviceDescription
    */
   public static IDeviceDescription getInstance() {

      // The first call builds the description through createInstance and stores it in ms_instance,
      // so later calls return that object instead of building the type tree again.
      if (ms_instance == null) {
         ms_instance = createInstance();
      }
      return ms_instance;
   }


   /**
    * Get structure of return type for scan result.
    * 
    * @return Static structure of return type.
    */
   public static IStructType getAnswerDescription() {
      // ****** Element 00 ***************************
      IBasicTypeType l_deviceInfoVersion = new BasicTypeType.Builder(new UIntType.Builder().defaultValue(0).build()).name(DEVICE_INFO_VERSION).build();
      // ****** Element 01 ***************************
      IBasicTypeType l_cidName = new BasicTypeType.Builder(new StringType.Builder(32).fixedLength(Boolean.FALSE).build()).name(CID_NAME).build();
      // ****** Element 02 ***************************
      // CidVersion Contains Sub-structure
      // CoLa Major Version
      IBasicTypeType l_majVersion = new BasicTypeType.Builder(new UIntType.Builder().defaultValue(0).build()).name(MAJOR_VERSION).build();
      // CoLa Minor Version
      IBasicTypeType l_minVersion = new BasicTypeType.Builder(new UIntType.Builder().defaultValue(0).build()).name(MINOR_VERSION).build();
      // CoLa Patch Version
      IBasicTypeType l_patchVersion = new BasicTypeType.Builder(new UIntType.Builder().defaultValue(0).build()).name(PATCH_VERSION).build();
      // Build number (UDINT)
      IBasicTypeType l_buildNumber = new BasicTypeType.Builder(new UDIntType.Builder().defaultValue(0L).build()).name(BUILD_NUMBER).build();
      // ******** Version classifier choices ********
      // Release Candidate choice
      IChoiceType l_releaseCandidate = new ChoiceType.Builder("RC", 0).build();
      // Alpha Version choice
      IChoiceType l_alphaVersion = new ChoiceType.Builder("A", 1).build();
      // Beta Version choice
      IChoiceType l_betaVersion = new ChoiceType.Builder("B", 2).build();
      // Release choice
      IChoiceType l_release = new ChoiceType.Builder("R", 3).build();
      // Special Version choice
      IChoiceType l_specialVersion = new ChoiceType.Builder("S", 4).build();
      // Version classifier (RC, ALPHA, BETA, RELEASE, SPECIAL)
      IBasicTypeType l_versionClassifier = new BasicTypeType.Builder(new Enum8Type.Builder().choice(l_releaseCandidate).choice(l_alphaVersion).choice(l_betaVersion).choice(l_release).choice(l_specialVersion).build()).name(VERSION_CLASSIFIER).build();
      // CID Version Structure
      IStructType l_cidVersion = new StructType.Builder().element(l_majVersion).element(l_minVersion).element(l_patchVersion).element(l_buildNumber).element(l_versionClassifier).name(CID_VERSION).build();
      // ****** Element 03 ***************************
      // Device status choices ********************
      // Unknown State choice
      IChoiceType l_unknownState = new ChoiceType.Builder("DS_UnknownState", 0).build();
      // Startup choice
      IChoiceType l_startupState = new ChoiceType.Builder("DS_Startup", 1).build();
      // Service Mode choice
      IChoiceType l_serviceModeState = new ChoiceType.Builder("DS_ServiceMode", 2).build();
      // Normal Operation choice
      IChoiceType l_normalOperationState = new ChoiceType.Builder("DS_NormalOperation", 3).build();
      // Suspended Operation choice
      IChoiceType l_suspendedOperationState = new ChoiceType.Builder("DS_SuspendedOperation", 4).build();
      // Service Recommended choice
      IChoiceType l_serviceRecommendedState = new ChoiceType.Builder("DS_ServiceRecommended", 5).build();
      // Service Required choice
      IChoiceType l_serviceRequiredState = new ChoiceType.Builder("DS_ServiceRequired", 6).build();
      // Recoverable ERROR choice
      IChoiceType l_recoverableErrorState = new ChoiceType.Builder("DS_RecoverableError", 7).build();
      // Fatal ERROR choice
      IChoiceType l_fatalErrorState = new ChoiceType.Builder("DS_FatalError", 8).build();
      // Device status
      IBasicTypeType l_deviceState = new BasicTypeType.Builder(new Enum8Type.Builder().choice(l_unknownState).choice(l_startupState).choice(l_serviceModeState).choice(l_normalOperationState).choice(l_suspendedOperationState).choice(l_serviceRecommendedState).choice(l_serviceRequiredState).choice(l_recoverableErrorState).choice(l_fatalErrorState).build()).name(DEVICE_STATUS).build();
      // ****** Element 04 ***************************
      // REQUIRED_USER_ACTION Flags (ConfirmConfigurationFlag, CheckConfigFlag, CheckEnvironmentFlag, CheckApplicationInterfacesFlag, CheckDeviceFlag, RunSetupProcedureFlag, CheckFirmwareFlag, WaitFlag, Reserved)
      IBoolXType l_confirmConfigurationFlag = new BoolXType.Builder(CONFIRM_CONFIGURATION_FLAG).build();
      // Each flag is a named BoolX member; the order of the builder calls further down, not the
      // order of these declarations, sets the order of members in the RequiredUserAction
      // container.
      IBoolXType l_checkConfigFlag = new BoolXType.Builder(CHECK_CONFIGURATION_FLAG).build();
      IBoolXType l_checkEnvironmentFlag = new BoolXType.Builder(CHECK_ENVIRONMENT_FLAG).build();
      IBoolXType l_checkApplicationInterfacesFlag = new BoolXType.Builder(CHECK_APPLICATION_INTERFACES_FLAG).build();
      IBoolXType l_checkDeviceFlag = new BoolXType.Builder(CHECK_DEVICE_FLAG).build();
      IBoolXType l_runSetupProcedureFlag = new BoolXType.Builder(RUN_SETUP_PROCEDURE_FLAG).build();
      IBoolXType l_checkFirmwareFlag = new BoolXType.Builder(CHECK_FIRMWARE_FLAG).build();
      IBoolXType l_waitFlag = new BoolXType.Builder(WAIT_FLAG).build();
      // The reserved member is a UIntX built with the argument 8, and it is added last, after the
      // eight flags.
      IUIntXType l_requiredUserActionReservedFlag = new UIntXType.Builder(REQUIRED_USER_ACTION_RESERVED_FLAG, 8).build();
      // ContType joins the nine members into one container, and BasicTypeType names it
      // RequiredUserAction so it can sit as element 4 of DeviceInfo.
      IBasicTypeType l_requiredUserAction = new BasicTypeType.Builder(new ContType.Builder().element(l_confirmConfigurationFlag).element(l_checkConfigFlag).element(l_checkEnvironmentFlag).element(l_checkApplicationInterfacesFlag).element(l_checkDeviceFlag).element(l_runSetupProcedureFlag).element(l_checkFirmwareFlag).element(l_waitFlag).element(l_requiredUserActionReservedFlag).build()).name(REQUIRED_USER_ACTION).build();
      // ***** ELEMENT 05, 06, 07, 08 ****************
      IBasicTypeType l_deviceName = new BasicTypeType.Builder(new StringType.Builder(32).fixedLength(Boolean.FALSE).build()).name(DEVICE_NAME).build();
      IBasicTypeType l_applicationSpecificName = new BasicTypeType.Builder(new StringType.Builder(32).fixedLength(Boolean.FALSE).build()).name(APPLICATION_SPECIFIC_NAME).build();
      IBasicTypeType l_projectName = new BasicTypeType.Builder(new StringType.Builder(32).fixedLength(Boolean.FALSE).build()).name(PROJECT_NAME).build();
      // SerialNumber is built last of these four strings and is also added last of them, which
      // makes it element 8.
      IBasicTypeType l_serialNumber = new BasicTypeType.Builder(new StringType.Builder(32).fixedLength(Boolean.FALSE).build()).name(SERIAL_NUMBER).build();
      // ****** ELEMENT 09, 10, 11 ********************
      IBasicTypeType l_typeCode = new BasicTypeType.Builder(new StringType.Builder(32).fixedLength(Boolean.FALSE).build()).name(TYPE_CODE).build();
      IBasicTypeType l_firmwareVersion = new BasicTypeType.Builder(new StringType.Builder(32).fixedLength(Boolean.FALSE).build()).name(FIRMWARE_VERSION).build();
      IBasicTypeType l_orderNumber = new BasicTypeType.Builder(new StringType.Builder(32).fixedLength(Boolean.FALSE).build()).name(ORDER_NUMBER).build();
      // ****** ELEMENT 12, 13 ************************
      IBoolXType l_littleEndianFlag = new BoolXType.Builder(LITTLE_ENDIAN_FLAG).build();
      // The interface flags are built like the user-action flags but are wrapped in an SContType
      // instead of a ContType, and they have no reserved member.
      IBoolXType l_comByIndexFlag = new BoolXType.Builder(COM_BY_INDEX_FLAG).build();
      IBoolXType l_comByNameFlag = new BoolXType.Builder(COM_BY_NAME_FLAG).build();
      IBoolXType l_sddAvailableFlag = new BoolXType.Builder(SDD_AVAILABLE_FLAG).build();
      // Interface Flags (LittleEndian, ComByIndex, ComByName, SDD available)
      IBasicTypeType l_flags = new BasicTypeType.Builder(new SContType.Builder().element(l_littleEndianFlag).element(l_comByIndexFlag).element(l_comByNameFlag).element(l_sddAvailableFlag).build()).name(FLAGS).build();
      // Array containing auxiliary data (Array of Auxiliary Entries)
      // Auxiliary entry Key
      IBasicTypeType l_auxEntryKey = new BasicTypeType.Builder(new StringType.Builder(4).fixedLength(Boolean.TRUE).build()).name(KEY).build();
      // Array of USINT nr. 32
      IBasicTypeType l_auxEntryValue = new BasicTypeType.Builder(new USIntType.Builder().defaultValue((short) (0)).build()).name(VALUE_ENTRY).build();
      // The value array holds up to 32 USINT entries and is not fixed length.
      IArrayType l_auxEntryValueArray = new ArrayType.Builder(32, l_auxEntryValue).fixedLength(Boolean.FALSE).name(VALUE).build();
      // Key first, then value. The same two-member layout is repeated for the general
      // communication settings and the endpoint settings, built as separate objects each time.
      IStructType l_auxStruct = new StructType.Builder().element(l_auxEntryKey).element(l_auxEntryValueArray).name(AUX_ENTRIES_USERTYPE_STRUCT).build();
      // Array of nr. 128
      IArrayType l_auxEntries = new ArrayType.Builder(128, l_auxStruct).fixedLength(Boolean.FALSE).name(AUX_ENTRIES).build();
      // Array containing list of scan interfaces
      // Scan interface number
      IBasicTypeType l_interfaceNumber = new BasicTypeType.Builder(new UIntType.Builder().defaultValue(0).build()).name(INTERFACE_NUMBER).build();
      // Scan interface name - cropped to 64 bytes
      IBasicTypeType l_interfaceName = new BasicTypeType.Builder(new StringType.Builder(64).fixedLength(Boolean.FALSE).build()).name(INTERFACE_NAME).build();
      // Each scan interface pairs its number with its name, in that order.
      IStructType l_interfaceStruct = new StructType.Builder().element(l_interfaceNumber).element(l_interfaceName).name(INTERFACES_STRUCT).build();
      // Holds up to 32 interfaces. The builder calls name() before fixedLength() here, unlike the
      // other arrays, but it sets the same two properties.
      IArrayType l_scanIFArray = new ArrayType.Builder(32, l_interfaceStruct).name(SCAN_IF).fixedLength(false).build();
      // Array containing general communication settings
      IBasicTypeType l_genComSettingsKey = new BasicTypeType.Builder(new StringType.Builder(4).fixedLength(Boolean.TRUE).build()).name(KEY).build();
      // Array of USINT nr. 32
      IBasicTypeType l_genComSettingsValue = new BasicTypeType.Builder(new USIntType.Builder().defaultValue((short) (0)).build()).name(VALUE_ENTRY).build();
      IArrayType l_genComSettingsValueArray = new ArrayType.Builder(32, l_genComSettingsValue).fixedLength(Boolean.FALSE).name(VALUE).build();
      // The general communication settings reuse KEY, VALUE and VALUE_ENTRY as member names; only
      // the struct name GEN_COM_SETTINGS_ENTRIES and the array name GENERAL_COM_SETTINGS set them
      // apart from the auxiliary entries.
      IStructType l_genComSettingsStruct = new StructType.Builder().element(l_genComSettingsKey).element(l_genComSettingsValueArray).name(GEN_COM_SETTINGS_ENTRIES).build();
      // Array of nr. 64
      IArrayType l_genComSettingsEntries = new ArrayType.Builder(64, l_genComSettingsStruct).fixedLength(Boolean.FALSE).name(GENERAL_COM_SETTINGS).build();
      // Endpoint protocol
      IBasicTypeType l_endpointsProtocol = new BasicTypeType.Builder(new Enum8Type.Builder()
            .choice(new ChoiceType.Builder(ColaProtocol.CoLaB.getLabel(), 0).build())
            .choice(new ChoiceType.Builder(ColaProtocol.CoLa2_0.getLabel(), 1).build())
            .choice(new ChoiceType.Builder(ColaProtocol.CoLa2_1.getLabel(), 2).build())
            .choice(new ChoiceType.Builder(ColaProtocol.CoLaA.getLabel(), 3).build())
            .build()).name(PROTOCOL).build();
      // Endpoint settings Key
      IBasicTypeType l_endPointSettingsKey = new BasicTypeType.Builder(new StringType.Builder(4).fixedLength(Boolean.TRUE).build()).name(KEY).build();
      // Array of USINT nr. 32
      IBasicTypeType l_endPointSettingsValue = new BasicTypeType.Builder(new USIntType.Builder().defaultValue((short) (0)).build()).name(VALUE_ENTRY).build();
      IArrayType l_endPointSettingsValueArray = new ArrayType.Builder(32, l_endPointSettingsValue).fixedLength(Boolean.FALSE).name(VALUE).build();
      // Endpoint settings share the same key/value shape; here the struct is named
      // EndpointSettings.
      IStructType l_endPointSettingsStruct = new StructType.Builder().element(l_endPointSettingsKey).element(l_endPointSettingsValueArray).name(ENDPOINT_SETTINGS).build();
      // Array of nr. 128
      IArrayType l_endpointsArray = new ArrayType.Builder(128, l_endPointSettingsStruct).fixedLength(Boolean.FALSE).name(ENDPOINTS_ARRAY).build();
      
      // Each endpoint is a Protocol enum followed by its settings array, with CoLaB=0, CoLa2_0=1,
      // CoLa2_1=2 and CoLaA=3. For example, a CoLa2_1 endpoint carries choice value 2 and up to
      // 128 key/value settings.
      IStructType l_endpointsStruct = new StructType.Builder().element(l_endpointsProtocol).element(l_endpointsArray).name(ENDPOINTS_STRUCT).build();
         
      // Array of nr. 64
      IArrayType l_endPointSettingsEntries = new ArrayType.Builder(64, l_endpointsStruct).fixedLength(Boolean.FALSE).name(ENDPOINTS).build();
      // DeviceInfo structure
      IStructType l_deviceInfo = new StructType.Builder().element(l_deviceInfoVersion).element(l_cidName).element(l_cidVersion).element(l_deviceState).element(l_requiredUserAction).element(l_deviceName).element(l_applicationSpecificName).element(l_projectName).element(l_serialNumber).element(l_typeCode).element(l_firmwareVersion).element(l_orderNumber).element(l_flags).element(l_auxEntries).element(l_scanIFArray).element(l_genComSettingsEntries).element(l_endPointSettingsEntries).name(DEVICE_INFO).build();
      // DeviceInfo holds seventeen elements in the order they are added, from 0 DeviceInfoVersion
      // to 16 Endpoints, and reordering those calls changes the described structure. Every call
      // builds a new tree; only the description reached through getInstance is stored.
      return l_deviceInfo;
   }

   /**
    * Private method for creating the device description.
    *
    * @return Instance of the device description
    */
   private static IDeviceDescription createInstance() {
      /**
       * Method GetDeviceInfo.
       */
      IMethodInType l_tDeviceIdent = new MethodInType.Builder("GetDeviceInfo", 0).communicationName("dDI").returnValue(new ReturnValueType.Builder(getAnswerDescription()).build()).build();

      // Registers the single GetDeviceInfo method, with index 0, communication name dDI and the
      // DeviceInfo struct as its return value. The description is identified as Cola2DeviceInfo
      // with version string 1.1.
      return new DeviceDescription.Builder(new DeviceIdent("Cola2DeviceInfo", "1.1")).method(l_tDeviceIdent).build();

   }
}
