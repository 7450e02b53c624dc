/*
 * Two-way mapping between native caching-mode codes and constants: swigValue gives the int for a
 * native call, and swigToEnum gives the constant for a returned int.
 */
package org.talrevia.genapi;

/**
 * Caching mode of a register.
 * The values are those of the native GenApi enum; swigToEnum maps a value the native
 * library returns to its constant.
 */
public enum ECachingMode {
  NoCache(0),
  WriteThrough(1),
  WriteAround(2),
  _UndefinedCachingMode(3);

  public final int swigValue() {
    return swigValue;
  }

  public static ECachingMode swigToEnum(int swigValue) {
    ECachingMode[] swigValues = ECachingMode.class.getEnumConstants();
    // Codes equal ordinals here, so 1 returns WriteThrough at once; 5 fails the bounds test, the
    // loop finds nothing and the throw follows.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ECachingMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ECachingMode.class + " with value " + swigValue);
  }

  private ECachingMode(int swigValue) {
    this.swigValue = swigValue;
  }

  private final int swigValue;
}
