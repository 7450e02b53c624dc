/*
 * Builds and caches a fixed device description for a block named Cola2StandardBlock, version 1.0.
 * The description holds one method, GetOldDeviceInfo, which is sent under the communication name
 * getoDI. Its return value is a struct that wraps an array of id/value entries. getInstance builds
 * the description on its first call and returns the same object after that.
 */
package de.galrivio.sopas.scl.internal.devicedescription;

import de.galrivio.sopas.scl.DeviceDescription;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.MethodInType;
import de.galrivio.sopas.typesystem.staticimpl.ReturnValueType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;

public final class Cola2StandardBlockDescription {

  /**
   * Upper bound on the outer entries array, which is the list of id/value structs.
   */
  private static final int DEVICE_INFO_MAX_ARRAY_LENGTH = 128;

  /**
   * Stays null until the first getInstance call stores the built description.
   */
  private static IDeviceDescription ms_instance = null;

  public static IDeviceDescription getInstance() {
      if (ms_instance == null) {
          ms_instance = createInstance();
      }
      return ms_instance;
  }

  private static IDeviceDescription createInstance() {

      // Each entry is a struct named flexArray with two fields: id, a fixed-length string built
      // with size 4, and value, a variable-length array of up to 64 USInt elements that default to
      // 0. The entries array is itself variable length and holds at most 128 of these structs.
      final ArrayType l_arrayType = new ArrayType.Builder(DEVICE_INFO_MAX_ARRAY_LENGTH,
              new StructType.Builder()
              .element(new BasicTypeType.Builder(
                      new StringType.Builder(4).fixedLength(true).build())
                  .name("id").build())
              .element(new ArrayType.Builder(64,
                  new BasicTypeType.Builder(
                      new USIntType.Builder().defaultValue((short) 0x00).build())
                    .build()).name("value").fixedLength(false).build())
              .name("flexArray").build()).fixedLength(false).name("entries").build();

    // Wraps the entries array in a struct named DeviceIdent, which becomes the method's return
    // type.
    final IStructType l_arrayInStruct =
      new StructType.Builder().element(l_arrayType).name("DeviceIdent").build();

    final IMethodInType l_tDeviceIdent = new MethodInType.Builder("GetOldDeviceInfo", 0)
      .communicationName("getoDI")
      .returnValue(new ReturnValueType.Builder(l_arrayInStruct).build())
      .build();

    // The resulting description contains only this one method.
    return new DeviceDescription.Builder(new DeviceIdent("Cola2StandardBlock", "1.0"))
      .method(l_tDeviceIdent).build();
  }

}
