/*
 * Two-way mapping between native callback-type codes and constants; a code with no constant throws
 * IllegalArgumentException.
 */
package org.talrevia.genapi;

/**
 * When a node callback is fired: inside or outside the node map lock.
 * The values are those of the native GenApi enum; swigToEnum maps a value the native
 * library returns to its constant.
 */
public enum ECallbackType {
  PostInsideLock(1),
  PostOutsideLock(2);

  public final int swigValue() {
    return swigValue;
  }

  public static ECallbackType swigToEnum(int swigValue) {
    ECallbackType[] swigValues = ECallbackType.class.getEnumConstants();
    // Codes start at 1, so this shortcut never returns: for 1, swigValues[1] is PostOutsideLock
    // with code 2, and the loop below finds PostInsideLock; for 0 or 3 the loop fails and the
    // method throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ECallbackType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ECallbackType.class + " with value " + swigValue);
  }

  private ECallbackType(int swigValue) {
    this.swigValue = swigValue;
  }

  private final int swigValue;
}
