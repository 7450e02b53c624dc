/*
 * Maps the native GenTL error codes onto Java constants. Each constant holds the integer the
 * native library reports for it, read through gentlJNI when the enum class initializes. swigValue
 * gives the integer to pass to native calls, and swigToEnum turns a returned integer back into a
 * constant.
 */
package org.talrevia.gentl;

public enum GCError {
  /**
   * Every constant here uses the int constructor, so its code comes from the native getter rather
   * than from its position.
   */
  GC_ERR_SUCCESS(gentlJNI.GC_ERR_SUCCESS_get()),
  GC_ERR_ERROR(gentlJNI.GC_ERR_ERROR_get()),
  GC_ERR_NOT_INITIALIZED(gentlJNI.GC_ERR_NOT_INITIALIZED_get()),
  GC_ERR_NOT_IMPLEMENTED(gentlJNI.GC_ERR_NOT_IMPLEMENTED_get()),
  GC_ERR_RESOURCE_IN_USE(gentlJNI.GC_ERR_RESOURCE_IN_USE_get()),
  GC_ERR_ACCESS_DENIED(gentlJNI.GC_ERR_ACCESS_DENIED_get()),
  GC_ERR_INVALID_HANDLE(gentlJNI.GC_ERR_INVALID_HANDLE_get()),
  GC_ERR_INVALID_ID(gentlJNI.GC_ERR_INVALID_ID_get()),
  GC_ERR_NO_DATA(gentlJNI.GC_ERR_NO_DATA_get()),
  GC_ERR_INVALID_PARAMETER(gentlJNI.GC_ERR_INVALID_PARAMETER_get()),
  GC_ERR_IO(gentlJNI.GC_ERR_IO_get()),
  GC_ERR_TIMEOUT(gentlJNI.GC_ERR_TIMEOUT_get()),
  GC_ERR_ABORT(gentlJNI.GC_ERR_ABORT_get()),
  GC_ERR_INVALID_BUFFER(gentlJNI.GC_ERR_INVALID_BUFFER_get()),
  GC_ERR_NOT_AVAILABLE(gentlJNI.GC_ERR_NOT_AVAILABLE_get()),
  GC_ERR_INVALID_ADDRESS(gentlJNI.GC_ERR_INVALID_ADDRESS_get()),
  GC_ERR_BUFFER_TOO_SMALL(gentlJNI.GC_ERR_BUFFER_TOO_SMALL_get()),
  GC_ERR_INVALID_INDEX(gentlJNI.GC_ERR_INVALID_INDEX_get()),
  GC_ERR_PARSING_CHUNK_DATA(gentlJNI.GC_ERR_PARSING_CHUNK_DATA_get()),
  GC_ERR_INVALID_VALUE(gentlJNI.GC_ERR_INVALID_VALUE_get()),
  GC_ERR_RESOURCE_EXHAUSTED(gentlJNI.GC_ERR_RESOURCE_EXHAUSTED_get()),
  GC_ERR_OUT_OF_MEMORY(gentlJNI.GC_ERR_OUT_OF_MEMORY_get()),
  GC_ERR_BUSY(gentlJNI.GC_ERR_BUSY_get()),
  GC_ERR_CUSTOM_ID(gentlJNI.GC_ERR_CUSTOM_ID_get());

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the constant at index swigValue first and keeps it only if its code matches, so with
   * codes equal to positions, 2 returns the third constant at once. Otherwise it scans all
   * constants, and a code that none holds raises IllegalArgumentException.
   */
  public static GCError swigToEnum(int swigValue) {
    GCError[] swigValues = GCError.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (GCError swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + GCError.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private GCError() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private GCError(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private GCError(GCError swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested class because an enum constructor may not read the enum's own
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
