/*
 * Lists stream information queries as constants whose integers come from gentlJNI getters when the
 * class initializes. swigValue() gives the integer for native calls, and swigToEnum recovers a
 * constant from one.
 */
package org.talrevia.gentl;

public enum StreamInfoCommand {
  STREAM_INFO_ID(gentlJNI.STREAM_INFO_ID_get()),
  STREAM_INFO_NUM_DELIVERED(gentlJNI.STREAM_INFO_NUM_DELIVERED_get()),
  STREAM_INFO_NUM_UNDERRUN(gentlJNI.STREAM_INFO_NUM_UNDERRUN_get()),
  STREAM_INFO_NUM_ANNOUNCED(gentlJNI.STREAM_INFO_NUM_ANNOUNCED_get()),
  STREAM_INFO_NUM_QUEUED(gentlJNI.STREAM_INFO_NUM_QUEUED_get()),
  STREAM_INFO_NUM_AWAIT_DELIVERY(gentlJNI.STREAM_INFO_NUM_AWAIT_DELIVERY_get()),
  STREAM_INFO_NUM_STARTED(gentlJNI.STREAM_INFO_NUM_STARTED_get()),
  STREAM_INFO_PAYLOAD_SIZE(gentlJNI.STREAM_INFO_PAYLOAD_SIZE_get()),
  STREAM_INFO_IS_GRABBING(gentlJNI.STREAM_INFO_IS_GRABBING_get()),
  STREAM_INFO_DEFINES_PAYLOADSIZE(gentlJNI.STREAM_INFO_DEFINES_PAYLOADSIZE_get()),
  STREAM_INFO_TLTYPE(gentlJNI.STREAM_INFO_TLTYPE_get()),
  STREAM_INFO_NUM_CHUNKS_MAX(gentlJNI.STREAM_INFO_NUM_CHUNKS_MAX_get()),
  STREAM_INFO_BUF_ANNOUNCE_MIN(gentlJNI.STREAM_INFO_BUF_ANNOUNCE_MIN_get()),
  STREAM_INFO_BUF_ALIGNMENT(gentlJNI.STREAM_INFO_BUF_ALIGNMENT_get()),
  STREAM_INFO_CUSTOM_ID(gentlJNI.STREAM_INFO_CUSTOM_ID_get());

  public final int swigValue() {
    return swigValue;
  }

  public static StreamInfoCommand swigToEnum(int swigValue) {
    StreamInfoCommand[] swigValues = StreamInfoCommand.class.getEnumConstants();
    // With 15 constants, a value from 0 to 14 is tried as an index and kept only if that constant
    // holds it. Values out of range or mismatched fall through to a scan, and an unmatched value
    // throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (StreamInfoCommand swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + StreamInfoCommand.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private StreamInfoCommand() {
    // Takes the current counter value, then advances it.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private StreamInfoCommand(int swigValue) {
    this.swigValue = swigValue;
    // Sets the counter to one past an explicit value, so numbering would continue from there.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private StreamInfoCommand(StreamInfoCommand swigEnum) {
    this.swigValue = swigEnum.swigValue;
    // Copying another constant's value also resets the counter to follow it.
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Nested because enum constructors cannot touch the enum's own mutable statics directly.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
