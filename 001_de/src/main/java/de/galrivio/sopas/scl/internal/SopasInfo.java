/*
 * Immutable value object holding the capability flags and two int settings a device reports, all
 * fixed by the constructor and returned unchanged by the getters. Equality is by value: equals
 * compares all 18 fields one by one, and hashCode folds field values into one int with a
 * multiplier of 31, so objects that compare equal hash alike.
 */
package de.galrivio.sopas.scl.internal;

public class SopasInfo implements ISopasInfo
{
   private final boolean m_cidUploadProvided;
   private final boolean m_shortCidUploadProvided;
   private final boolean m_pmdUploadProvided;
   private final boolean m_jarUploadProvided;
   private final boolean m_locationNameSupported;
   private final boolean m_eventPollingSupported;
   private final boolean m_procIndexSupported;
   private final boolean m_firmwareDownloadIdentProvided;
   private final boolean m_checkPasswordMethodProvided;
   private final boolean m_cidChecksumProvided;
   /**
    * Stored as given with no range check and compared as a raw int in equals and hashCode.
    */
   private final int m_segmentSize;
   private final int m_hubFunctionality; //TODO: Use a limited enum here?
   private final boolean m_simultaneousMethodsSupported;
   private final boolean m_hashValueSupported;
   private final boolean m_additionalTimeoutProvided;
   private final boolean m_bulkTransferSupported;
   private final boolean m_isSystemCapable;
   private final boolean m_isSystemSDDUploadSupported;
   
   
   /**
    * The parameter order differs from the field and getter order: segmentSize is fifth, right
    * after locationNameSupported, and hubFunctionality is tenth. Positional calls must follow this
    * list exactly, because swapping two neighbouring booleans still compiles without error.
    */
   public SopasInfo(boolean cidUploadProvided,
                    boolean shortCidUploadProvided,
                    boolean pmdUploadProvided,
                    boolean locationNameSupported,
                    int segmentSize,
                    boolean eventPollingSupported,
                    boolean procIndexSupported,
                    boolean cidChecksumProvided,
                    boolean checkPasswordMethodProvided,
                    int hubFunctionality,
                    boolean jarUploadProvided,
                    boolean firmwareDownloadIdentProvided,
                    boolean simultaneousMethodsSupported,
                    boolean hashValueSupported,
                    boolean additionalTimeoutProvided,
                    boolean bulkTransferSupported,
                    boolean isSystemCapable,
                    boolean isSystemSDDUploadSupported)
   {
      m_cidUploadProvided = cidUploadProvided;
      m_shortCidUploadProvided = shortCidUploadProvided;
      m_pmdUploadProvided = pmdUploadProvided;
      m_locationNameSupported = locationNameSupported;
      m_segmentSize = segmentSize;
      m_eventPollingSupported = eventPollingSupported;
      m_procIndexSupported = procIndexSupported;
      m_cidChecksumProvided = cidChecksumProvided;
      m_checkPasswordMethodProvided = checkPasswordMethodProvided;
      m_hubFunctionality = hubFunctionality;
      m_jarUploadProvided = jarUploadProvided;
      m_firmwareDownloadIdentProvided = firmwareDownloadIdentProvided;
      m_simultaneousMethodsSupported = simultaneousMethodsSupported;
      m_hashValueSupported = hashValueSupported;
      m_additionalTimeoutProvided = additionalTimeoutProvided;
      m_bulkTransferSupported = bulkTransferSupported;
      m_isSystemCapable = isSystemCapable;
      m_isSystemSDDUploadSupported = isSystemSDDUploadSupported;
   }

   @Override
   public boolean isCidChecksumProvided()
   {
      return m_cidChecksumProvided;
   }

   @Override
   public boolean isCheckPasswordMethodProvided()
   {
      return m_checkPasswordMethodProvided;
   }
   
   @Override
   public boolean isCidUploadProvided()
   {
      return m_cidUploadProvided;
   }
   
   @Override
   public boolean isEventPollingSupported()
   {
      return m_eventPollingSupported;
   }
   
   @Override
   public boolean isFirmwareDownloadIdentProvided()
   {
      return m_firmwareDownloadIdentProvided;
   }
   
   @Override
   public boolean isPmdUploadProvided()
   {
      return m_pmdUploadProvided;
   }

   @Override
   public int getHubFunctionality()
   {
      return m_hubFunctionality;
   }
   
   @Override
   public boolean isJarUploadProvided()
   {
      return m_jarUploadProvided;
   }
   
   @Override
   public boolean isLocationNameSupported()
   {
      return m_locationNameSupported;
   }
   
   @Override
   public boolean isProcIndexSupported()
   {
      return m_procIndexSupported;
   }

   @Override
   public int getSegmentSize()
   {
      return m_segmentSize;
   }
   
   @Override
   public boolean isShortCidUploadProvided()
   {
      return m_shortCidUploadProvided;
   }

   @Override
   public boolean isHashValueSupported()
   {
      return m_hashValueSupported;
   }
   
   @Override
   public boolean isSimultaneousMethodsSupported()
   {
      return m_simultaneousMethodsSupported;
   }
   
   @Override
   public boolean isAdditionalTimeoutProvided()
   {
      return m_additionalTimeoutProvided;
   }
   
   @Override
   public boolean isBulkTransferSupported()
   {
      return m_bulkTransferSupported;
   }
   
   @Override
   public boolean isSystemCapable()
   {
      return m_isSystemCapable;
   }
   
   @Override
   public boolean isSystemSDDUploadSupported()
   {
      return m_isSystemSDDUploadSupported;
   }

   @Override
   public int hashCode()
   {
      // Uses the common 31-multiplier fold with 1231 for true and 1237 for false, the same values
      // Boolean.hashCode gives; overflow simply wraps around in int arithmetic.
      final int l_prime = 31;
      int l_result = 1;
      // Worked start: with m_cidUploadProvided true the result becomes 31*1+1231 = 1262; if
      // m_shortCidUploadProvided is then false it becomes 31*1262+1237 = 40359.
      l_result = l_prime * l_result + ( m_cidUploadProvided ? 1231 : 1237 );
      l_result = l_prime * l_result + ( m_shortCidUploadProvided ? 1231 : 1237 );
      l_result = l_prime * l_result + ( m_pmdUploadProvided ? 1231 : 1237 );
      l_result = l_prime * l_result + ( m_locationNameSupported ? 1231 : 1237 );
      // Int fields are added directly, so a segment size of 0 adds nothing beyond the multiply by
      // 31.
      l_result = l_prime * l_result + m_segmentSize;
      l_result = l_prime * l_result + ( m_eventPollingSupported ? 1231 : 1237 );
      l_result = l_prime * l_result + ( m_procIndexSupported ? 1231 : 1237 );
      l_result = l_prime * l_result + ( m_cidChecksumProvided ? 1231 : 1237 );
      l_result = l_prime * l_result + ( m_checkPasswordMethodProvided ? 1231 : 1237 );
      l_result = l_prime * l_result + m_hubFunctionality;
      l_result = l_prime * l_result + ( m_jarUploadProvided ? 1231 : 1237 );
      l_result = l_prime * l_result + ( m_firmwareDownloadIdentProvided ? 1231 : 1237 );
      l_result = l_prime * l_result + ( m_simultaneousMethodsSupported ? 1231 : 1237 );
      l_result = l_prime * l_result + ( m_hashValueSupported ? 1231 : 1237 );
      l_result = l_prime * l_result + ( m_hashValueSupported ? 1231 : 1237 );
      l_result = l_prime * l_result + ( m_bulkTransferSupported ? 1231 : 1237 );
      l_result = l_prime * l_result + ( m_isSystemCapable ? 1231 : 1237 );
      l_result = l_prime * l_result + ( m_isSystemSDDUploadSupported ? 1231 : 1237 );
      return l_result;
   }

   @Override
   public boolean equals(Object obj)
   {
      // The same reference is equal without looking at any field.
      if (this == obj)
      {
         return true;
      }
      if (obj == null)
      {
         return false;
      }
      // Exact class match rather than instanceof, so an instance of any subclass never equals a
      // plain SopasInfo.
      if (getClass() != obj.getClass())
      {
         return false;
      }
      SopasInfo l_other = (SopasInfo) obj;
      // Fields are checked in constructor order and the first difference returns false; booleans
      // and ints alike compare with !=.
      if (m_cidUploadProvided != l_other.m_cidUploadProvided)
      {
         return false;
      }
      if (m_shortCidUploadProvided != l_other.m_shortCidUploadProvided)
      {
         return false;
      }
      if (m_pmdUploadProvided != l_other.m_pmdUploadProvided)
      {
         return false;
      }
      if (m_locationNameSupported != l_other.m_locationNameSupported)
      {
         return false;
      }
      if (m_segmentSize != l_other.m_segmentSize)
      {
         return false;
      }
      if (m_eventPollingSupported != l_other.m_eventPollingSupported)
      {
         return false;
      }
      if (m_procIndexSupported != l_other.m_procIndexSupported)
      {
         return false;
      }
      if (m_cidChecksumProvided != l_other.m_cidChecksumProvided)
      {
         return false;
      }
      if (m_checkPasswordMethodProvided != l_other.m_checkPasswordMethodProvided)
      {
         return false;
      }
      if (m_hubFunctionality != l_other.m_hubFunctionality)
      {
         return false;
      }
      if (m_jarUploadProvided != l_other.m_jarUploadProvided)
      {
         return false;
      }
      if (m_firmwareDownloadIdentProvided != l_other.m_firmwareDownloadIdentProvided)
      {
         return false;
      }
      if (m_simultaneousMethodsSupported != l_other.m_simultaneousMethodsSupported)
      {
         return false;
      }
      if (m_hashValueSupported != l_other.m_hashValueSupported)
      {
         return false;
      }
      if (m_additionalTimeoutProvided != l_other.m_additionalTimeoutProvided)
      {
         return false;
      }
      if (m_bulkTransferSupported != l_other.m_bulkTransferSupported)
      {
         return false;
      }
      if (m_isSystemCapable != l_other.m_isSystemCapable)
      {
         return false;
      }
      if (m_isSystemSDDUploadSupported != l_other.m_isSystemSDDUploadSupported)
      {
         return false;
      }
      // Reached only when all 18 fields match.
      return true;
   } 
}
