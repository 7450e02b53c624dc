package org.talrevia.gentl;

/**
 * Names the payload kinds a buffer may carry, such as image, raw data, file, chunk, JPEG, H.264
 * and multi-part. Each is bound to the integer the native layer defines, fetched through gentlJNI.
 */
public enum PayloadTypeInfo {
  PAYLOAD_TYPE_UNKNOWN(gentlJNI.PAYLOAD_TYPE_UNKNOWN_get()),
  PAYLOAD_TYPE_IMAGE(gentlJNI.PAYLOAD_TYPE_IMAGE_get()),
  PAYLOAD_TYPE_RAW_DATA(gentlJNI.PAYLOAD_TYPE_RAW_DATA_get()),
  PAYLOAD_TYPE_FILE(gentlJNI.PAYLOAD_TYPE_FILE_get()),
  PAYLOAD_TYPE_CHUNK_DATA(gentlJNI.PAYLOAD_TYPE_CHUNK_DATA_get()),
  PAYLOAD_TYPE_JPEG(gentlJNI.PAYLOAD_TYPE_JPEG_get()),
  PAYLOAD_TYPE_JPEG2000(gentlJNI.PAYLOAD_TYPE_JPEG2000_get()),
  PAYLOAD_TYPE_H264(gentlJNI.PAYLOAD_TYPE_H264_get()),
  PAYLOAD_TYPE_CHUNK_ONLY(gentlJNI.PAYLOAD_TYPE_CHUNK_ONLY_get()),
  PAYLOAD_TYPE_DEVICE_SPECIFIC(gentlJNI.PAYLOAD_TYPE_DEVICE_SPECIFIC_get()),
  PAYLOAD_TYPE_MULTI_PART(gentlJNI.PAYLOAD_TYPE_MULTI_PART_get()),
  PAYLOAD_TYPE_CUSTOM_ID(gentlJNI.PAYLOAD_TYPE_CUSTOM_ID_get());

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Position lookup comes first and is kept only when the code matches, so with codes equal to
   * positions, 10 gives PAYLOAD_TYPE_MULTI_PART. Other codes are found by a full scan, and unknown
   * ones throw.
   */
  public static PayloadTypeInfo swigToEnum(int swigValue) {
    PayloadTypeInfo[] swigValues = PayloadTypeInfo.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (PayloadTypeInfo swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + PayloadTypeInfo.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private PayloadTypeInfo() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private PayloadTypeInfo(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private PayloadTypeInfo(PayloadTypeInfo swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  /**
   * Fixed per constant, and the only value sent to or matched against native code.
   */
  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
