/*
 * Enum whose constants carry the native integer values; swigToEnum first tries the value as an
 * array index and falls back to a linear scan.
 */
package org.talrevia.genapi;

/**
 * Access mode of a node.
 * The values are those of the native GenApi enum; swigToEnum maps a value the native
 * library returns to its constant.
 */
public enum EAccessMode {
  NI(0),
  NA(1),
  WO(2),
  RO(3),
  RW(4),
  _UndefinedAccesMode(5),
  _CycleDetectAccesMode(6);

  public final int swigValue() {
    return swigValue;
  }

  public static EAccessMode swigToEnum(int swigValue) {
    EAccessMode[] swigValues = EAccessMode.class.getEnumConstants();
    // Fast path: here each value equals its constant's ordinal, so for example 3 gives RO at index
    // 3.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EAccessMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Values outside 0..6 throw.
    throw new IllegalArgumentException("No enum " + EAccessMode.class + " with value " + swigValue);
  }

  private EAccessMode(int swigValue) {
    this.swigValue = swigValue;
  }

  private final int swigValue;
}
