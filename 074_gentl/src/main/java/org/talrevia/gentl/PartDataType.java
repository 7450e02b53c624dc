package org.talrevia.gentl;

/**
 * Lists the kinds of data a buffer part can hold, from unknown through 2D and 3D images and planes
 * to confidence maps and a custom ID. Each is tied to an integer read from gentlJNI when the class
 * loads.
 */
public enum PartDataType {
  PART_DATATYPE_UNKNOWN(gentlJNI.PART_DATATYPE_UNKNOWN_get()),
  PART_DATATYPE_2D_IMAGE(gentlJNI.PART_DATATYPE_2D_IMAGE_get()),
  PART_DATATYPE_2D_PLANE_BIPLANAR(gentlJNI.PART_DATATYPE_2D_PLANE_BIPLANAR_get()),
  PART_DATATYPE_2D_PLANE_TRIPLANAR(gentlJNI.PART_DATATYPE_2D_PLANE_TRIPLANAR_get()),
  PART_DATATYPE_2D_PLANE_QUADPLANAR(gentlJNI.PART_DATATYPE_2D_PLANE_QUADPLANAR_get()),
  PART_DATATYPE_3D_IMAGE(gentlJNI.PART_DATATYPE_3D_IMAGE_get()),
  PART_DATATYPE_3D_PLANE_BIPLANAR(gentlJNI.PART_DATATYPE_3D_PLANE_BIPLANAR_get()),
  PART_DATATYPE_3D_PLANE_TRIPLANAR(gentlJNI.PART_DATATYPE_3D_PLANE_TRIPLANAR_get()),
  PART_DATATYPE_3D_PLANE_QUADPLANAR(gentlJNI.PART_DATATYPE_3D_PLANE_QUADPLANAR_get()),
  PART_DATATYPE_CONFIDENCE_MAP(gentlJNI.PART_DATATYPE_CONFIDENCE_MAP_get()),
  PART_DATATYPE_CUSTOM_ID(gentlJNI.PART_DATATYPE_CUSTOM_ID_get());

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Returns the constant whose code equals swigValue. Index swigValue is checked first, so with
   * codes matching positions, 5 returns PART_DATATYPE_3D_IMAGE directly. Otherwise all constants
   * are scanned, and a miss throws IllegalArgumentException.
   */
  public static PartDataType swigToEnum(int swigValue) {
    PartDataType[] swigValues = PartDataType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (PartDataType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + PartDataType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private PartDataType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private PartDataType(int swigValue) {
    this.swigValue = swigValue;
    // Sets the counter to the next code, so a later constant built without a code would follow
    // this one.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private PartDataType(PartDataType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
