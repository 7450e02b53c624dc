package org.talrevia.gentl;

/**
 * Identifies which naming scheme a pixel format code belongs to: GEV, IIDC, 16-bit or 32-bit PFNC,
 * unknown or custom. It holds for each the integer the native library uses for it.
 */
public enum PixelFormatNamespace {
  PIXELFORMAT_NAMESPACE_UNKNOWN(gentlJNI.PIXELFORMAT_NAMESPACE_UNKNOWN_get()),
  PIXELFORMAT_NAMESPACE_GEV(gentlJNI.PIXELFORMAT_NAMESPACE_GEV_get()),
  PIXELFORMAT_NAMESPACE_IIDC(gentlJNI.PIXELFORMAT_NAMESPACE_IIDC_get()),
  PIXELFORMAT_NAMESPACE_PFNC_16BIT(gentlJNI.PIXELFORMAT_NAMESPACE_PFNC_16BIT_get()),
  PIXELFORMAT_NAMESPACE_PFNC_32BIT(gentlJNI.PIXELFORMAT_NAMESPACE_PFNC_32BIT_get()),
  PIXELFORMAT_NAMESPACE_CUSTOM_ID(gentlJNI.PIXELFORMAT_NAMESPACE_CUSTOM_ID_get());

  public final int swigValue() {
    return swigValue;
  }

  /**
   * With codes equal to positions, 3 is found at once as PIXELFORMAT_NAMESPACE_PFNC_16BIT. Any
   * code whose slot holds a different value is found by scanning, and an absent code throws
   * IllegalArgumentException.
   */
  public static PixelFormatNamespace swigToEnum(int swigValue) {
    PixelFormatNamespace[] swigValues = PixelFormatNamespace.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (PixelFormatNamespace swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + PixelFormatNamespace.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private PixelFormatNamespace() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private PixelFormatNamespace(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private PixelFormatNamespace(PixelFormatNamespace swigEnum) {
    // Copies another constant's code, and the counter moves past it as with the int constructor.
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
