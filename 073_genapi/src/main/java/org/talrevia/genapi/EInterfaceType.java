/*
 * Two-way mapping between native interface-type codes 0 to 11 and constants; swigToEnum throws
 * IllegalArgumentException for any other code.
 */
package org.talrevia.genapi;

/**
 * Principal interface type of a node.
 * The values are those of the native GenApi enum; swigToEnum maps a value the native
 * library returns to its constant.
 */
public enum EInterfaceType {
  EIValue(0),
  EIBase(1),
  EIInteger(2),
  EIBoolean(3),
  EICommand(4),
  EIFloat(5),
  EIString(6),
  EIRegister(7),
  EICategory(8),
  EIEnumeration(9),
  EIEnumEntry(10),
  EIPort(11);

  public final int swigValue() {
    return swigValue;
  }

  public static EInterfaceType swigToEnum(int swigValue) {
    EInterfaceType[] swigValues = EInterfaceType.class.getEnumConstants();
    // Every code equals its ordinal, so a known code always returns here: 9 gives EIEnumeration
    // and 11 gives EIPort; 12 or -1 skips this, the loop finds nothing and the method throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EInterfaceType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EInterfaceType.class + " with value " + swigValue);
  }

  private EInterfaceType(int swigValue) {
    this.swigValue = swigValue;
  }

  private final int swigValue;
}
