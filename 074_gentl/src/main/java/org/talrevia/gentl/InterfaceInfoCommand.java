/*
 * Names the kinds of string an InterfaceInfo can be asked for. Each carries the integer the native
 * side uses, read through gentlJNI at class initialization.
 */
package org.talrevia.gentl;

public enum InterfaceInfoCommand {
  INTERFACE_INFO_ID(gentlJNI.INTERFACE_INFO_ID_get()),
  INTERFACE_INFO_DISPLAYNAME(gentlJNI.INTERFACE_INFO_DISPLAYNAME_get()),
  INTERFACE_INFO_TLTYPE(gentlJNI.INTERFACE_INFO_TLTYPE_get()),
  INTERFACE_INFO_CUSTOM_ID(gentlJNI.INTERFACE_INFO_CUSTOM_ID_get());

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Checks the constant at index swigValue first, then falls back to scanning all four constants
   * for a matching code. If none matches, it throws IllegalArgumentException.
   */
  public static InterfaceInfoCommand swigToEnum(int swigValue) {
    InterfaceInfoCommand[] swigValues = InterfaceInfoCommand.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (InterfaceInfoCommand swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + InterfaceInfoCommand.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private InterfaceInfoCommand() {
    // Without an explicit code, a constant takes the last code plus one; the int and copy
    // constructors set that counter.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private InterfaceInfoCommand(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private InterfaceInfoCommand(InterfaceInfoCommand swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
