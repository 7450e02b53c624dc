/*
 * Declares the JNA binding to a native product-ID library: four native functions and the
 * structures they return by value. JNA lays out each Structure subclass in the order its
 * getFieldOrder lists the fields, so each list must match the native struct layout. A substitution
 * list points to consecutive SubstitutionNative entries and carries a separate count. A legacy ID
 * or validation result carries a raw Pointer to a string array plus its length, which callers read
 * with Pointer.getStringArray.
 */
package de.galrivio.sopas.device.apiimpl.productId;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public interface IProductIdUtilities extends Library
{
  /**
   * Maps each precision level to the exact string passed as the precision argument of Validate;
   * getValue, not name(), supplies that string, so LEGACY_PID sends "LegacyProductId".
   */
  public enum Precision 
  {
    VALID_URL("ValidUrl"),
    LEGACY_PID("LegacyProductId"),
    NATIVE_PID("NativeProductId");
    
    private String m_value;

    private Precision(final String value)
    {
      this.m_value = value;
    }           

    public String getValue()
    {
      return this.m_value;
    } 
  }
  
  class SubstitutionListNative extends Structure
  {
    public static class ByValue extends SubstitutionListNative implements Structure.ByValue
    {
    };

    /**
     * Points to the first of m_numSubstitutions consecutive native entries; being a ByReference
     * type, JNA treats this field as a pointer rather than an inline struct.
     */
    public SubstitutionNative.ByReference m_substitutions;
    public int m_numSubstitutions;

    @Override
    protected List<String> getFieldOrder()
    {
      return Arrays.asList("m_substitutions", "m_numSubstitutions");
    }
  }
  
  class SubstitutionNative extends Structure
  {
     public static class ByReference extends SubstitutionNative implements Structure.ByReference
     {
     };
     
     public String m_name;
     public String m_type;
     public String m_memberPath;   
     
     @Override
     protected List<String> getFieldOrder()
     {
       return Arrays.asList("m_name",
                            "m_type",
                            "m_memberPath");
     }
  }
  
  class LegacyProductIdNative extends Structure
  {
    public static class ByValue extends LegacyProductIdNative implements Structure.ByValue
    {
    };
    
    public String m_legacyProductIdStr;
    /**
     * Raw pointer to m_numErrorMessages native strings, left unread here so the caller fetches
     * exactly that many.
     */
    public Pointer m_errorMessages;
    public int m_numErrorMessages;
    
    @Override
    protected List<String> getFieldOrder()
    {
      return Arrays.asList("m_legacyProductIdStr",
                           "m_errorMessages",
                           "m_numErrorMessages");
    }
  }
  
  class ValidationResultNative extends Structure
  {
    public static class ByValue extends ValidationResultNative implements Structure.ByValue
    {
    };
    
      public String m_state;
      public Pointer m_derivations;
      public int m_numDerivations;
      
      @Override
      protected List<String> getFieldOrder()
      {
        return Arrays.asList("m_state",
                             "m_derivations",
                             "m_numDerivations");
      }
  }

  /* functions */

  SubstitutionListNative.ByValue GetTypeIDSubstitutionsForDevice(String deviceIdentName, String deviceIdentVersion, String protocol);
  SubstitutionListNative.ByValue GetInstanceIDSubstitutionsForDevice(String deviceIdentName, String deviceIdentVersion, String protocol);
  LegacyProductIdNative.ByValue CreateLegacyProductId(String deviceIdentName, String deviceIdentVersion, String substitutedValuesJson);
  /**
   * The precision argument takes one of the Precision string values, and the returned m_state and
   * derivations describe the outcome.
   */
  ValidationResultNative.ByValue Validate(String productIdStr, String precision);  
}
