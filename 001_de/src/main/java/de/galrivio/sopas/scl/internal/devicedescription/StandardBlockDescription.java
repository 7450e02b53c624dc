/*
 * Builds and caches two static descriptions of a device identified as "StandardBlock" version
 * "1.0", giving its variables and callable methods as type-system definitions. Each public getter
 * builds its description on the first call by handing a Type value to createInstance, then returns
 * the cached object. createInstance builds eleven variable types and five method types with the
 * type-system builders and registers them with DeviceDescription.Builder. The Type value changes
 * only the SopasInfo variable: the OD series layout comes from getODSopasInfoVariable, which lacks
 * the final isSystemCapable flag. The E_PROTOCOL enum is one shared instance used in all three
 * sub-device layouts.
 */
package de.galrivio.sopas.scl.internal.devicedescription;

import de.galrivio.sopas.scl.DeviceDescription;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BoolXType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.DWordType;
import de.galrivio.sopas.typesystem.staticimpl.Enum8Type;
import de.galrivio.sopas.typesystem.staticimpl.EnumXType;
import de.galrivio.sopas.typesystem.staticimpl.MethodInType;
import de.galrivio.sopas.typesystem.staticimpl.ParameterType;
import de.galrivio.sopas.typesystem.staticimpl.ReturnValueType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntXType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;
import de.galrivio.sopas.typesystem.staticimpl.VariableType;
import de.galrivio.sopas.typesystem.staticimpl.WordType;

/**
 * This class provide access to the standard description of the standard block.
 */
public final class StandardBlockDescription {

   /**
    * Picks which SopasInfo layout createInstance uses: STANDARD comes from getInstance and
    * ODSERIES from getODSeriesInstance. No other variable or method depends on it.
    */
   private enum Type {
      STANDARD, ODSERIES
   }

   //###define the protocol enum used by the sub device types

   private static final EnumXType E_PROTOCOL = new EnumXType.Builder("eProtocol", 4)
         .choice(new ChoiceType.Builder("eProtCoLaA", 1).build())
         .choice(new ChoiceType.Builder("eProtCoLaB", 2).build())
         .choice(new ChoiceType.Builder("eProtSerialLink", 3).build())
         .defaultValue(1)
         .build();

   //###define a static instance which can be used static
   private static IDeviceDescription ms_instance = null;
   /**
    * One cache field per Type value, so both descriptions can exist side by side. Each getter
    * stores its result only in its own field, so the standard and OD series objects are never
    * swapped.
    */
   private static IDeviceDescription ms_odSeriesInstance = null;

   /**
    * Builds the standard description on the first call and returns that same object on every later
    * call. The null check on the cache field is what stops createInstance from running again.
    */
   public static IDeviceDescription getInstance() {
      if (ms_instance == null) {
         ms_instance = createInstance(Type.STANDARD);
      }
      return ms_instance;
   }

   /**
    * Assembles every variable and method definition locally, then registers them all in one
    * builder chain at the end. Apart from SopasInfo, every definition is built the same way for
    * both Type values. A new call creates fresh type objects each time, except E_PROTOCOL, which
    * is shared.
    */
   private static IDeviceDescription createInstance(Type type) {
      // A struct of two named strings, Name and Version, each with capacity 64, not fixed length
      // and defaulting to the empty string.
      IVariableType l_tDeviceIdent = new VariableType.Builder("DeviceIdent", 0,
            new StructType.Builder()
                  .element(new BasicTypeType.Builder(new StringType.Builder(64).defaultValue("").fixedLength(false).
                        build()).name("Name").build())
                  .element(new BasicTypeType.Builder(new StringType.Builder(64).defaultValue("").fixedLength(false).
                        build()).name("Version").build())
                  .build()
            ).build();

      // Three unnamed-width integers in a fixed order: Version and Release as USInt, then Build as
      // UInt. Reordering the elements would change the struct's layout.
      IVariableType l_tSopasVersion = new VariableType.Builder("SOPASVersion", 1,
            new StructType.Builder()
                  .element(new BasicTypeType.Builder(new USIntType.Builder().build()).name("Version").build())
                  .element(new BasicTypeType.Builder(new USIntType.Builder().build()).name("Release").build())
                  .element(new BasicTypeType.Builder(new UIntType.Builder().build()).name("Build").build())
                  .build()
            ).build();

      // A single unnamed string with capacity 32, not fixed length, whose default value is
      // "12345678" rather than empty like the other strings here.
      IVariableType l_tSerialNumber = new VariableType.Builder("SerialNumber", 3,
            new BasicTypeType.Builder(new StringType.Builder(32).defaultValue("12345678").fixedLength(false).
                  build()).build()).build();

      // One string of capacity 64 with an empty default, wrapped directly in a BasicTypeType and
      // not in a struct.
      IVariableType l_tFirmwareVersion = new VariableType.Builder("FirmwareVersion", 4,
            new BasicTypeType.Builder(new StringType.Builder(64).defaultValue("").fixedLength(false).
                  build()).build()).build();

      // The only place where the Type argument matters. ODSERIES selects the shorter OD layout,
      // and any other value, which here means only STANDARD, selects the full layout.
      IVariableType l_tSopasInfo = type == Type.ODSERIES ? getODSopasInfoVariable() : getSopasInfoVariable();

      // The longest string in the description, with capacity 256, not fixed length and defaulting
      // to empty.
      IVariableType l_tLocationName = new VariableType.Builder("LocationName", 2,
            new BasicTypeType.Builder(new StringType.Builder(256).defaultValue("").fixedLength(false).
                  build()).build()).build();

      // A variable-length array of at most 256 entries. Each entry is one word that packs
      // uiAddress, the bEnabled and bVisible flags and the shared E_PROTOCOL enum, in that order.
      IVariableType l_tSubDevices = new VariableType.Builder("SubDevices", 7,
            new ArrayType.Builder(256, new BasicTypeType.Builder(
                  new WordType.Builder()
                        .element(new UIntXType.Builder("uiAddress", 6).build())
                        .element(new BoolXType.Builder("bEnabled").build())
                        .element(new BoolXType.Builder("bVisible").build())
                        .element(E_PROTOCOL)
                        .build()
            ).build()).fixedLength(false).
                  build()).build();


      // A single word rather than an array. It holds usiMaxAddress, bVisible and E_PROTOCOL.
      // Unlike a SubDevices entry it has no bEnabled flag. It uses the same number 7 as SubDevices
      // and SubDevicesExt.
      IVariableType l_tSubDevicesMax = new VariableType.Builder("SubDevicesMax", 7,
            new BasicTypeType.Builder(
                  new WordType.Builder()
                        .element(new UIntXType.Builder("usiMaxAddress", 6).build())
                        .element(new BoolXType.Builder("bVisible").build())
                        .element(E_PROTOCOL)
                        .build()
            ).build()).build();

      // A struct of two arrays. Addresses is variable length with up to 256 structs, each holding
      // a USInt usiSubAddress and a word named xProperties that packs bVisible and E_PROTOCOL.
      // reserved is a four-element array of UInt, built without the fixedLength(false) call used
      // on Addresses.
      IVariableType l_tSubDevicesExt = new VariableType.Builder("SubDevicesExt", 7,
            new StructType.Builder()
                  .element(new ArrayType.Builder(256, new StructType.Builder()
                        .element(new BasicTypeType.Builder(new USIntType.Builder().build()).
                              name("usiSubAddress").build())
                        .element(new BasicTypeType.Builder(new WordType.Builder()
                              .element(new BoolXType.Builder("bVisible").build())
                              .element(E_PROTOCOL)
                              .build()).name("xProperties").build())
                        .build()).fixedLength(false).name("Addresses").build())
                  .element(new ArrayType.Builder(4, new BasicTypeType.Builder(new UIntType.Builder().build()).
                        build()).name("reserved") .build())
                  .build()
            ).build();

      // Has the same shape as DeviceIdent, a Name and a Version string of capacity 64 each, but is
      // built from separate type instances under its own name and number.
      IVariableType l_tFirmwareDownloadAlgorithm = new VariableType.Builder("FirmwareDownloadAlgorithm", 8,
            new StructType.Builder()
                  .element(new BasicTypeType.Builder(new StringType.Builder(64).defaultValue("").fixedLength(false).
                        build()).name("Name").build())
                  .element(new BasicTypeType.Builder(new StringType.Builder(64).defaultValue("").fixedLength(false).
                        build()).name("Version").build())
                  .build()
            ).build();

      // A single UDInt with no default set here.
      IVariableType l_tAdditionalTimeout = new VariableType.Builder("AdditionalTimeout", 10,
            new BasicTypeType.Builder(new UDIntType.Builder().build()).build()).build();


      // The request struct names a description kind through an Enum8. Its choices are CID=1,
      // ShortUDD=2, UDD=3 and JAR=4, and it defaults to 1 (CID); the request also carries a UInt
      // uiSegmentNumber. The reply holds an eState enum, a uiSegmentNumber and aByteStream, a
      // variable-length array of up to 16384 SInt values. The eState choices start at 0
      // (TypeNotSupported) and run through FirstSegment, NormalSegment and LastSegment at 2 to 4,
      // with no default set.
      IMethodInType l_tGetDescription = new MethodInType.Builder("GetDescription", 4)
            .parameter(new ParameterType.Builder(new StructType.Builder()
                  .element(new BasicTypeType.Builder(new Enum8Type.Builder()
                        .choice(new ChoiceType.Builder("CID", 1).build())
                        .choice(new ChoiceType.Builder("ShortUDD", 2).build())
                        .choice(new ChoiceType.Builder("UDD", 3).build())
                        .choice(new ChoiceType.Builder("JAR", 4).build())
                        .defaultValue(1).build()).name("eType").build())
                  .element(new BasicTypeType.Builder(new UIntType.Builder().build()).name("uiSegmentNumber").build())
                  .build()
            ).build())
            .returnValue(new ReturnValueType.Builder(new StructType.Builder()
                  .element(new BasicTypeType.Builder(new Enum8Type.Builder()
                        .choice(new ChoiceType.Builder("TypeNotSupported", 0).build())
                        .choice(new ChoiceType.Builder("SegmentOutOfRange", 1).build())
                        .choice(new ChoiceType.Builder("FirstSegment", 2).build())
                        .choice(new ChoiceType.Builder("NormalSegment", 3).build())
                        .choice(new ChoiceType.Builder("LastSegment", 4).build())
                        .build()).name("eState").build())
                  .element(new BasicTypeType.Builder( new UIntType.Builder().build()).name("uiSegmentNumber").build())
                  .element(new ArrayType.Builder(16384, new BasicTypeType.Builder(
                        new SIntType.Builder().build()).build()).fixedLength(false).name("aByteStream").build())
                  .build()
            ).build()).build();


      // Takes a struct of NewMode as SInt and Password as UDInt, and returns a struct holding a
      // single boolean named success.
      IMethodInType l_tSetAccessMode = new MethodInType.Builder("SetAccessMode", 0)
            .parameter(new ParameterType.Builder(new StructType.Builder()
                  .element(new BasicTypeType.Builder(new SIntType.Builder().build()).name("NewMode").build())
                  .element(new BasicTypeType.Builder(new UDIntType.Builder().build()).name("Password").build())
                  .build()).build())
            .returnValue(new ReturnValueType.Builder(new StructType.Builder()
                  .element(new BasicTypeType.Builder(new BooleanType.Builder().build()).name("success").build())
                  .build()).build()).build();

      // Has no parameter and returns only opmode as an SInt, the same integer type that
      // SetAccessMode accepts for NewMode.
      IMethodInType l_tGetAccessMode = new MethodInType.Builder("GetAccessMode", 1)
            .returnValue(new ReturnValueType.Builder(new StructType.Builder()
                  .element(new BasicTypeType.Builder(new SIntType.Builder().build()).name("opmode").build())
                  .build()).build()).build();

      // Has no parameter. Its reply has the same shape as that of SetAccessMode, one boolean named
      // success.
      IMethodInType l_tRun = new MethodInType.Builder("Run", 2)
            .returnValue(new ReturnValueType.Builder(new StructType.Builder()
                  .element(new BasicTypeType.Builder(new BooleanType.Builder().build()).name("success").build())
                  .build()).build()).build();

      // Has the same parameter shape as SetAccessMode, an SInt followed by a UDInt, here named
      // siUserLevel and udiPassword. The reply boolean is named bSuccess, not success.
      IMethodInType l_tCheckPassword = new MethodInType.Builder("CheckPassword", 5)
            .parameter(new ParameterType.Builder(new StructType.Builder()
                  .element(new BasicTypeType.Builder( new SIntType.Builder().build()).name("siUserLevel").build())
                  .element(new BasicTypeType.Builder(new UDIntType.Builder().build()).name("udiPassword").build())
                  .build()).build())
            .returnValue(new ReturnValueType.Builder(new StructType.Builder()
                  .element(new BasicTypeType.Builder( new BooleanType.Builder().build()).name("bSuccess").build())
                  .build()).build()).build();

      // Both Type values register under this same ident, so a caller can only tell the two
      // descriptions apart by reading the elements of SopasInfo. Each variable and method built
      // above is added exactly once.
      return new DeviceDescription.Builder(new DeviceIdent("StandardBlock", "1.0")).
            variable(l_tDeviceIdent).
            variable(l_tSopasVersion).
            variable(l_tSerialNumber).
            variable(l_tFirmwareVersion).
            variable(l_tSopasInfo).
            variable(l_tLocationName).
            variable(l_tSubDevices).
            variable(l_tSubDevicesMax).
            variable(l_tSubDevicesExt).
            variable(l_tFirmwareDownloadAlgorithm).
            variable(l_tAdditionalTimeout).
            method(l_tGetDescription).
            method(l_tSetAccessMode).
            method(l_tGetAccessMode).
            method(l_tRun).
            method(l_tCheckPassword).
            build();
   }

   /**
    * The full layout packs everything into one DWord: sixteen BoolX flags and two EnumX fields, in
    * a fixed order. SegmentSize defaults to choice 3, which is SegSize64, and its eight choices
    * run from SegSize4 (0) to SegSize16384 (7). hubFunctionality defaults to 0, which is
    * noSubDevices. isSystemCapable is the last element.
    */
   private static VariableType getSopasInfoVariable() {
      // The name "SopasInfo" and the number 6 match the OD variant, so either result fills the
      // same slot in the description.
      return new VariableType.Builder("SopasInfo", 6, new BasicTypeType.Builder(new DWordType.Builder()
            .element(new BoolXType.Builder("CIDUploadSupported").build())
            .element(new BoolXType.Builder("ShortUDDUploadSupported").build())
            .element(new BoolXType.Builder("PMDUploadSupported").build())
            .element(new BoolXType.Builder("LocationNameExists").build())
            .element(new EnumXType.Builder("SegmentSize", 4)
                  .choice(new ChoiceType.Builder("SegSize4", 0).build())
                  .choice(new ChoiceType.Builder("SegSize8", 1).build())
                  .choice(new ChoiceType.Builder("SegSize16", 2).build())
                  .choice(new ChoiceType.Builder("SegSize64", 3).build())
                  .choice(new ChoiceType.Builder("SegSize256", 4).build())
                  .choice(new ChoiceType.Builder("SegSize1024", 5).build())
                  .choice(new ChoiceType.Builder("SegSize4096", 6).build())
                  .choice(new ChoiceType.Builder("SegSize16384", 7).build())
                  .defaultValue(3)
                  .build())
            .element(new BoolXType.Builder("SupportsEventPolling").build())
            .element(new BoolXType.Builder("hasProcIndex").build())
            .element(new BoolXType.Builder("CIDChecksumProvided").build())
            .element(new BoolXType.Builder("CheckPasswordProvided").build())
            .element(new EnumXType.Builder("hubFunctionality", 2)
                  .choice(new ChoiceType.Builder("noSubDevices", 0).build())
                  .choice(new ChoiceType.Builder("subDevicesWithDetails", 1).build())
                  .choice(new ChoiceType.Builder("subDevicesWithMaxAddr", 2).build())
                  .choice(new ChoiceType.Builder("subDevicesExtended", 3).build())
                  .defaultValue(0)
                  .build())
            .element(new BoolXType.Builder("JarUploadSupported").build())
            .element(new BoolXType.Builder("hasFirmwareDownloadAlgorithm").build())
            .element(new BoolXType.Builder("SimultaneousMethodsSupport").build())
            .element(new BoolXType.Builder("HashValueSupport").build())
            .element(new BoolXType.Builder("HasAdditionalTimeout").build())
            .element(new BoolXType.Builder("BulkTransferSupported").build())
            .element(new BoolXType.Builder("isSystemCapable").build())
            .build()).build()).build();
   }

   /**
    * Repeats the standard layout element for element, including both enums and their defaults, but
    * stops after BulkTransferSupported. The result has fifteen flags instead of sixteen, and any
    * change to the shared elements must be made in both methods to keep them in step.
    */
   private static VariableType getODSopasInfoVariable() {
      return new VariableType.Builder("SopasInfo", 6, new BasicTypeType.Builder(new DWordType.Builder()
            .element(new BoolXType.Builder("CIDUploadSupported").build())
            .element(new BoolXType.Builder("ShortUDDUploadSupported").build())
            .element(new BoolXType.Builder("PMDUploadSupported").build())
            .element(new BoolXType.Builder("LocationNameExists").build())
            .element(new EnumXType.Builder("SegmentSize", 4)
                  .choice(new ChoiceType.Builder("SegSize4", 0).build())
                  .choice(new ChoiceType.Builder("SegSize8", 1).build())
                  .choice(new ChoiceType.Builder("SegSize16", 2).build())
                  .choice(new ChoiceType.Builder("SegSize64", 3).build())
                  .choice(new ChoiceType.Builder("SegSize256", 4).build())
                  .choice(new ChoiceType.Builder("SegSize1024", 5).build())
                  .choice(new ChoiceType.Builder("SegSize4096", 6).build())
                  .choice(new ChoiceType.Builder("SegSize16384", 7).build())
                  .defaultValue(3)
                  .build())
            .element(new BoolXType.Builder("SupportsEventPolling").build())
            .element(new BoolXType.Builder("hasProcIndex").build())
            .element(new BoolXType.Builder("CIDChecksumProvided").build())
            .element(new BoolXType.Builder("CheckPasswordProvided").build())
            .element(new EnumXType.Builder("hubFunctionality", 2)
                  .choice(new ChoiceType.Builder("noSubDevices", 0).build())
                  .choice(new ChoiceType.Builder("subDevicesWithDetails", 1).build())
                  .choice(new ChoiceType.Builder("subDevicesWithMaxAddr", 2).build())
                  .choice(new ChoiceType.Builder("subDevicesExtended", 3).build())
                  .defaultValue(0)
                  .build())
            .element(new BoolXType.Builder("JarUploadSupported").build())
            .element(new BoolXType.Builder("hasFirmwareDownloadAlgorithm").build())
            .element(new BoolXType.Builder("SimultaneousMethodsSupport").build())
            .element(new BoolXType.Builder("HashValueSupport").build())
            .element(new BoolXType.Builder("HasAdditionalTimeout").build())
            .element(new BoolXType.Builder("BulkTransferSupported").build())
            .build()).build()).build();
   }


   /**
    * Builds the OD series description on the first call through createInstance with ODSERIES and
    * caches it in its own field. Calling it never creates or changes the standard instance.
    */
   public static IDeviceDescription getODSeriesInstance() {
      if (ms_odSeriesInstance == null) {
         ms_odSeriesInstance = createInstance(Type.ODSERIES);
      }
      return ms_odSeriesInstance;
   }
}
