/*
 * Two-way mapping between native yes/no codes 0 to 2 and constants; any other code throws
 * IllegalArgumentException.
 */
package org.talrevia.genapi;

/**
 * Three-state answer of a node property.
 * The values are those of the native GenApi enum; swigToEnum maps a value the native
 * library returns to its constant.
 */
public enum EYesNo {
  No(0),
  Yes(1),
  _UndefinedYesNo(2);

  public final int swigValue() {
    return swigValue;
  }

  public static EYesNo swigToEnum(int swigValue) {
    EYesNo[] swigValues = EYesNo.class.getEnumConstants();
    // Codes match ordinals, so 1 returns Yes at once, and the loop below runs, and fails, only for
    // codes outside 0 to 2.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EYesNo swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EYesNo.class + " with value " + swigValue);
  }

  private EYesNo(int swigValue) {
    this.swigValue = swigValue;
  }

  private final int swigValue;
}
