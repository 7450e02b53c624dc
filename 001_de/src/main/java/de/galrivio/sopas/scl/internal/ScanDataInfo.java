/*
 * Static helpers that decide whether a reported version/release/build is new enough for a feature
 * and, only when it is, read the matching SopasInfo flag.
 */
package de.galrivio.sopas.scl.internal;

public final class ScanDataInfo
{
   /**
    * Returns true when the required triple is at most the reported one, compared version first,
    * then release, then build: reported 1.126.3 against required 1.10.0 is true because release 10
    * < 126, while reported 1.9.50 against 1.10.0 is false.
    */
   public static boolean checkVersion(short sopasVersion, short sopasRelease, int sopasBuild, int version, int release, int build) 
   {
      if ( (version < sopasVersion) ||
           ( (version == sopasVersion) &&
             ( (release < sopasRelease) ||
               ( (release == sopasRelease) &&
                 (build <= sopasBuild ) ) ) ) )
      {
         return true;
      }
      return false;
   }
   
   public static boolean hasSopasInfo(short sopasVersion, short sopasRelease, int sopasBuild)
   {
      return checkVersion(sopasVersion, sopasRelease, sopasBuild, 1, 10, 0);
   }
   
   public static boolean hasLocationName(short sopasVersion, short sopasRelease, int sopasBuild, SopasInfo sopasInfo)
   {
      // sopasInfo is dereferenced only once both version checks pass, so below 1.126.0 it may be
      // null.
      if (hasSopasInfo(sopasVersion, sopasRelease, sopasBuild))
      {
         if (checkVersion(sopasVersion, sopasRelease, sopasBuild, 1, 126, 0))
         {
            return sopasInfo.isLocationNameSupported();
         }
      }
      return false;
   }
   
   // Not to be instantiated
   private ScanDataInfo()
   {
      
   }

   public static boolean isFirmwareDownloadIdentProvided(SopasInfo sopasInfo)
   {
      // No version gate here, so sopasInfo must always be non-null.
      return sopasInfo.isFirmwareDownloadIdentProvided();
   }
   
   public static boolean isAdditionalTimeoutProvided(short sopasVersion, short sopasRelease, int sopasBuild, SopasInfo sopasInfo)
   {
      // Below 1.10.0 false is returned without reading the flag, so sopasInfo may be null there.
      if (hasSopasInfo(sopasVersion, sopasRelease, sopasBuild))
      {
         return sopasInfo.isAdditionalTimeoutProvided();
      }
      return false;
   }
}
