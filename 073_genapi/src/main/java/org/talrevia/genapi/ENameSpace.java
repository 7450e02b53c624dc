/*
 * Two-way mapping between native namespace codes 0 to 2 and constants; swigToEnum throws
 * IllegalArgumentException for any other code.
 */
package org.talrevia.genapi;

/**
 * Namespace of a node name.
 * The values are those of the native GenApi enum; swigToEnum maps a value the native
 * library returns to its constant.
 */
public enum ENameSpace {
  Custom(0),
  Standard(1),
  _UndefinedNameSpace(2);

  public final int swigValue() {
    return swigValue;
  }

  public static ENameSpace swigToEnum(int swigValue) {
    ENameSpace[] swigValues = ENameSpace.class.getEnumConstants();
    // Codes equal ordinals, so 1 returns Standard directly and 2 returns _UndefinedNameSpace; 3
    // fails both the bounds test and the loop, and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ENameSpace swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ENameSpace.class + " with value " + swigValue);
  }

  private ENameSpace(int swigValue) {
    this.swigValue = swigValue;
  }

  private final int swigValue;
}
