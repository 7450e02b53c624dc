/*
 * Holds a legacy product ID string and its error messages, built by fromNative from the native
 * CreateLegacyProductId result.
 */
package de.galrivio.sopas.device.apiimpl.productId;

public class LegacyProductId
{
  private String m_legacyProductIdStr;
  private String[] m_errorMessages;
  
  public LegacyProductId(String productIdStr, String[] errorMessages)
  {
    this.m_legacyProductIdStr = productIdStr;
    this.m_errorMessages = errorMessages;
  }
  
  public String getLegacyProductIdStr()
  {
    return this.m_legacyProductIdStr;
  }
  
  public String[] getErrorMessages()
  {
    return this.m_errorMessages;
  }
  
  public static LegacyProductId fromNative(IProductIdUtilities.LegacyProductIdNative legacyProductIdNative)
  {
    // Reads exactly m_numErrorMessages strings from the native pointer, starting at offset 0; a
    // count of zero yields an empty array.
    String[] l_errorMessages = legacyProductIdNative.m_errorMessages.getStringArray(0L, legacyProductIdNative.m_numErrorMessages);
    return new LegacyProductId(legacyProductIdNative.m_legacyProductIdStr.toString(), l_errorMessages);
  }
}
