/*
 * Names the transport layer information queries as constants whose integers gentlJNI reports at
 * class initialization. swigValue() converts a constant to its integer, and swigToEnum converts
 * back.
 */
package org.talrevia.gentl;

public enum TLInfoCommand {
  TL_INFO_ID(gentlJNI.TL_INFO_ID_get()),
  TL_INFO_VENDOR(gentlJNI.TL_INFO_VENDOR_get()),
  TL_INFO_MODEL(gentlJNI.TL_INFO_MODEL_get()),
  TL_INFO_VERSION(gentlJNI.TL_INFO_VERSION_get()),
  TL_INFO_TLTYPE(gentlJNI.TL_INFO_TLTYPE_get()),
  TL_INFO_NAME(gentlJNI.TL_INFO_NAME_get()),
  TL_INFO_PATHNAME(gentlJNI.TL_INFO_PATHNAME_get()),
  TL_INFO_DISPLAYNAME(gentlJNI.TL_INFO_DISPLAYNAME_get()),
  TL_INFO_CHAR_ENCODING(gentlJNI.TL_INFO_CHAR_ENCODING_get()),
  TL_INFO_GENTL_VER_MAJOR(gentlJNI.TL_INFO_GENTL_VER_MAJOR_get()),
  TL_INFO_GENTL_VER_MINOR(gentlJNI.TL_INFO_GENTL_VER_MINOR_get()),
  TL_INFO_CUSTOM_ID(gentlJNI.TL_INFO_CUSTOM_ID_get());

  public final int swigValue() {
    return swigValue;
  }

  public static TLInfoCommand swigToEnum(int swigValue) {
    TLInfoCommand[] swigValues = TLInfoCommand.class.getEnumConstants();
    // An integer equal to its constant's position is found directly. Any other value, for example
    // a negative one, needs a linear scan and throws if nothing matches.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TLInfoCommand swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TLInfoCommand.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private TLInfoCommand() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private TLInfoCommand(int swigValue) {
    this.swigValue = swigValue;
    // Keeps SwigNext.next one past the last explicit value.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private TLInfoCommand(TLInfoCommand swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter is held outside the enum because enum constructors may not access the enum's
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
