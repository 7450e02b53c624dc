/*
 * Two-way mapping between native visibility codes and constants; the codes are 0 to 3 plus 99, so
 * they do not follow the ordinals all the way.
 */
package org.talrevia.genapi;

/**
 * Recommended visibility of a node.
 * The values are those of the native GenApi enum; swigToEnum maps a value the native
 * library returns to its constant.
 */
public enum EVisibility {
  Beginner(0),
  Expert(1),
  Guru(2),
  Invisible(3),
  _UndefinedVisibility(99);

  public final int swigValue() {
    return swigValue;
  }

  public static EVisibility swigToEnum(int swigValue) {
    EVisibility[] swigValues = EVisibility.class.getEnumConstants();
    // For 2 the shortcut returns Guru; for 99 the index is past the five constants, so the loop
    // finds _UndefinedVisibility; a code such as 4 throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EVisibility swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EVisibility.class + " with value " + swigValue);
  }

  private EVisibility(int swigValue) {
    this.swigValue = swigValue;
  }

  private final int swigValue;
}
