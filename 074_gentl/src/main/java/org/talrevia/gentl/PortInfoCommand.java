/*
 * Names the port information queries that Port.getPortInfoBool and getPortInfoString accept. Each
 * constant stores the integer gentlJNI reports for it at class initialization, and swigToEnum maps
 * an integer back.
 */
package org.talrevia.gentl;

public enum PortInfoCommand {
  PORT_INFO_ID(gentlJNI.PORT_INFO_ID_get()),
  PORT_INFO_VENDOR(gentlJNI.PORT_INFO_VENDOR_get()),
  PORT_INFO_MODEL(gentlJNI.PORT_INFO_MODEL_get()),
  PORT_INFO_TLTYPE(gentlJNI.PORT_INFO_TLTYPE_get()),
  PORT_INFO_MODULE(gentlJNI.PORT_INFO_MODULE_get()),
  PORT_INFO_LITTLE_ENDIAN(gentlJNI.PORT_INFO_LITTLE_ENDIAN_get()),
  PORT_INFO_BIG_ENDIAN(gentlJNI.PORT_INFO_BIG_ENDIAN_get()),
  PORT_INFO_ACCESS_READ(gentlJNI.PORT_INFO_ACCESS_READ_get()),
  PORT_INFO_ACCESS_WRITE(gentlJNI.PORT_INFO_ACCESS_WRITE_get()),
  PORT_INFO_ACCESS_NA(gentlJNI.PORT_INFO_ACCESS_NA_get()),
  PORT_INFO_ACCESS_NI(gentlJNI.PORT_INFO_ACCESS_NI_get()),
  PORT_INFO_VERSION(gentlJNI.PORT_INFO_VERSION_get()),
  PORT_INFO_PORTNAME(gentlJNI.PORT_INFO_PORTNAME_get()),
  PORT_INFO_CUSTOM_ID(gentlJNI.PORT_INFO_CUSTOM_ID_get());

  public final int swigValue() {
    return swigValue;
  }

  public static PortInfoCommand swigToEnum(int swigValue) {
    PortInfoCommand[] swigValues = PortInfoCommand.class.getEnumConstants();
    // A value is first tried as an array index and accepted only if that constant really carries
    // it. Otherwise, say 1000 among 14 constants, a full scan runs, and no match throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (PortInfoCommand swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + PortInfoCommand.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private PortInfoCommand() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private PortInfoCommand(int swigValue) {
    this.swigValue = swigValue;
    // Moves the shared counter past this value, so a constant declared without one would get the
    // next integer.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private PortInfoCommand(PortInfoCommand swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested class because an enum constructor may not read the enum's own
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
