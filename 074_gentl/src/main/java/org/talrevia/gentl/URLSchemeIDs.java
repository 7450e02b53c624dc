/*
 * Maps URL scheme identifiers from gentlJNI onto a Java enum, so callers can pass typed constants
 * instead of raw ints. Each constant reads its int from a gentlJNI accessor when the enum class
 * initializes. swigValue and swigToEnum convert between constant and int in each direction.
 */
package org.talrevia.gentl;

public enum URLSchemeIDs {
  URL_SCHEME_LOCAL(gentlJNI.URL_SCHEME_LOCAL_get()),
  URL_SCHEME_HTTP(gentlJNI.URL_SCHEME_HTTP_get()),
  URL_SCHEME_FILE(gentlJNI.URL_SCHEME_FILE_get()),
  URL_SCHEME_CUSTOM_ID(gentlJNI.URL_SCHEME_CUSTOM_ID_get());

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Throws IllegalArgumentException for an int that no constant carries. If the values were 0 to 3
   * in declaration order, 2 would be found at index 2 with no scan. With values 0, 1, 5, 6, the
   * value 5 fails the index test and is found by the loop.
   */
  public static URLSchemeIDs swigToEnum(int swigValue) {
    URLSchemeIDs[] swigValues = URLSchemeIDs.class.getEnumConstants();
    // Fast path: constants usually sit at the index equal to their value
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (URLSchemeIDs swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + URLSchemeIDs.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private URLSchemeIDs() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private URLSchemeIDs(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private URLSchemeIDs(URLSchemeIDs swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested class because an enum constructor may not read a non-constant
   * static field of its own enum.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
