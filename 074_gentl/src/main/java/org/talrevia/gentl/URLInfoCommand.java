/*
 * Names the URL queries that Port.getURLInfoBuffer, getURLInfoInt32, getURLInfoUInt64 and
 * getURLInfoString take. Each constant stores the integer gentlJNI reports at class
 * initialization.
 */
package org.talrevia.gentl;

public enum URLInfoCommand {
  URL_INFO_URL(gentlJNI.URL_INFO_URL_get()),
  URL_INFO_SCHEMA_VER_MAJOR(gentlJNI.URL_INFO_SCHEMA_VER_MAJOR_get()),
  URL_INFO_SCHEMA_VER_MINOR(gentlJNI.URL_INFO_SCHEMA_VER_MINOR_get()),
  URL_INFO_FILE_VER_MAJOR(gentlJNI.URL_INFO_FILE_VER_MAJOR_get()),
  URL_INFO_FILE_VER_MINOR(gentlJNI.URL_INFO_FILE_VER_MINOR_get()),
  URL_INFO_FILE_VER_SUBMINOR(gentlJNI.URL_INFO_FILE_VER_SUBMINOR_get()),
  URL_INFO_FILE_SHA1_HASH(gentlJNI.URL_INFO_FILE_SHA1_HASH_get()),
  URL_INFO_FILE_REGISTER_ADDRESS(gentlJNI.URL_INFO_FILE_REGISTER_ADDRESS_get()),
  URL_INFO_FILE_SIZE(gentlJNI.URL_INFO_FILE_SIZE_get()),
  URL_INFO_SCHEME(gentlJNI.URL_INFO_SCHEME_get()),
  URL_INFO_FILENAME(gentlJNI.URL_INFO_FILENAME_get()),
  URL_INFO_CUSTOM_ID(gentlJNI.URL_INFO_CUSTOM_ID_get());

  public final int swigValue() {
    return swigValue;
  }

  public static URLInfoCommand swigToEnum(int swigValue) {
    URLInfoCommand[] swigValues = URLInfoCommand.class.getEnumConstants();
    // With 12 constants, values from 0 to 11 are tried as indexes and checked against the stored
    // value. Anything else is found by scanning, and an unmatched value throws
    // IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (URLInfoCommand swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + URLInfoCommand.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private URLInfoCommand() {
    // Hands out the counter's current value and advances it.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private URLInfoCommand(int swigValue) {
    this.swigValue = swigValue;
    // Resets the counter to the explicit value plus one.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private URLInfoCommand(URLInfoCommand swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Nested so enum constructors can update a static counter, which they cannot do with the enum's
   * own non-constant statics.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
