/*
 * Read-only set of capability flags plus two int settings, segment size and hub functionality,
 * which SopasInfo fills from its constructor and ScanDataInfo reads, some of them only behind
 * version checks.
 */
package de.galrivio.sopas.scl.internal;

public interface ISopasInfo
{
   boolean isCidUploadProvided();
   boolean isShortCidUploadProvided();
   boolean isPmdUploadProvided();
   boolean isJarUploadProvided();
   boolean isLocationNameSupported();
   boolean isEventPollingSupported();
   boolean isProcIndexSupported();
   boolean isFirmwareDownloadIdentProvided();
   boolean isCheckPasswordMethodProvided();
   boolean isCidChecksumProvided();
   int getSegmentSize();
   int getHubFunctionality();
   boolean isSimultaneousMethodsSupported();
   boolean isHashValueSupported();
   boolean isAdditionalTimeoutProvided();
   boolean isBulkTransferSupported();
   boolean isSystemCapable();
   boolean isSystemSDDUploadSupported();
}
