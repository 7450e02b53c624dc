package org.talrevia.gentl;

/**
 * Gives the three byte orders a pixel format may report (unknown, little or big), each carrying
 * its native integer code from gentlJNI.
 */
public enum PixelEndianess {
  PIXELENDIANNESS_UNKNOWN(gentlJNI.PIXELENDIANNESS_UNKNOWN_get()),
  PIXELENDIANNESS_LITTLE(gentlJNI.PIXELENDIANNESS_LITTLE_get()),
  PIXELENDIANNESS_BIG(gentlJNI.PIXELENDIANNESS_BIG_get());

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Looks at index swigValue first, then scans the three constants. A code matching none throws
   * IllegalArgumentException instead of returning null.
   */
  public static PixelEndianess swigToEnum(int swigValue) {
    PixelEndianess[] swigValues = PixelEndianess.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (PixelEndianess swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + PixelEndianess.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private PixelEndianess() {
    // Takes the counter's value and then increments it, giving a code one past the previous
    // constant's.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private PixelEndianess(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private PixelEndianess(PixelEndianess swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
