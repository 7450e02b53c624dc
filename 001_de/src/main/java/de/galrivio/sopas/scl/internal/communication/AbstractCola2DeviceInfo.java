package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.ChallengeResponseVersion;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ICola2CSBDeviceInfo;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.ICola2EthernetDeviceInfo;
import de.galrivio.sopas.scl.ICola2USBDeviceInfo;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.IFirmwareDownloadIdent;
import de.galrivio.sopas.scl.IHttpDeviceInfo;
import de.galrivio.sopas.scl.IIOLinkDeviceInfo;
import de.galrivio.sopas.scl.internal.SopasInfo;
import de.galrivio.sopas.utils.RemotePath;

import java.util.Collections;
import java.util.List;

/**
 * Abstract implementation of {@link ICola2DeviceInfo} which offers an easy way of implementing {@link ICola2DeviceInfo} in an other subclass
 *
 */
public abstract class AbstractCola2DeviceInfo implements ICola2DeviceInfo
{

   /**
    * The {@link SopasInfo} reported by the device, used to answer the feature support queries.
    */
   private SopasInfo           m_sopasInfo;

   /**
    * A {@link ScanResultHelper}, it does the heavy work to retrieve all device ident information
    */
   protected ScanResultHelper  m_scanResultHelper;

   /**
    * A {@link List} of {@link RemotePath} a device can be accessed, since it's up to the implementation whether it's set or not,
    * it's protected
    */
   protected List<RemotePath>  m_remotePath;

   /**
    * Constructor which should be called by subclasses
    *
    * @param p_sopasInfo
    *           The {@link SopasInfo} reported by the device
    */
   public AbstractCola2DeviceInfo(SopasInfo p_sopasInfo)
   {
      // Only the SopasInfo is set here. Subclasses must assign m_scanResultHelper before any
      // getter runs, because most of them dereference it without a null check.
      this.m_sopasInfo = p_sopasInfo;
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final ByteOrder getFraming(String p_type)
   {
      // This and the other final getters below read the identity data parsed from the scan result.
      // The has...Support methods read from m_sopasInfo instead.
      return m_scanResultHelper.getFraming(p_type);
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final String getOrderNumber()
   {
      return m_scanResultHelper.getOrderNumber();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public String getTypeCode()
   {
      return m_scanResultHelper.getTypeCode();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final String getProjectName()
   {
      return m_scanResultHelper.getProjectName();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final DeviceStatus getDeviceStatus()
   {
      return m_scanResultHelper.getDeviceStatus();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final String getDeviceName()
   {
      return m_scanResultHelper.getDeviceName();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final IDeviceIdent getDeviceIdent()
   {
      return m_scanResultHelper.getDeviceIdent();
   }

   /**
    * @return the {@link CidVersion} of the device
    */
   public final CidVersion getVersion()
   {
      return m_scanResultHelper.getVersion();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final String getLocationName()
   {
      return m_scanResultHelper.getLocationName();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final String getSerialNumber()
   {
      return m_scanResultHelper.getSerialNumber();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final IDANode getSopasVersion()
   {
      return null; // We don't have a DA node for a device
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final String getFirmwareVersion()
   {
      // The text comes from CidVersion.toString. For example, version 2.1.0, build 1234,
      // classifier "RC" yields "2.1.0.1234RC".
      return getVersion().toString();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final List<Integer> getHubAddress()
   {
      return null;// We don't have a hub
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final List<Integer> getSubDevices()
   {
      // An empty list, unlike the null from getHubAddress, so callers can iterate the result
      // without a null check.
      return Collections.emptyList(); // We can't have sub devices
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final IFirmwareDownloadIdent getFirmwareDownloadIdent()
   {
      return null; // Currently there's no firmware download for cola 2 devices
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean hasCidUploadSupport()
   {

      return m_sopasInfo.isCidUploadProvided();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean hasShortCidUploadSupport()
   {

      return m_sopasInfo.isShortCidUploadProvided();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean hasPmdUploadSupport()
   {

      return m_sopasInfo.isPmdUploadProvided();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public SegmentSize getSegmentSize()
   {
      // The reported integer is used as an ordinal into SegmentSize. It must lie between 0 and
      // values().length - 1, or an ArrayIndexOutOfBoundsException is thrown. Reordering the enum
      // constants changes which size each device value maps to.
      return SegmentSize.values()[m_sopasInfo.getSegmentSize()];
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public boolean hasEventPollingSupport()
   {

      return m_sopasInfo.isEventPollingSupported();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public boolean hasProcIndexSupport()
   {
      return m_sopasInfo.isProcIndexSupported();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public boolean hasCidChecksumSupport()
   {
      return m_sopasInfo.isCidChecksumProvided();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public boolean hasCheckPasswordMethodSupport()
   {
      return m_sopasInfo.isCheckPasswordMethodProvided();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final HubFunctionality getHubFunctionality()
   {
      return null;// We don't have a hub
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean hasSDDUploadSupport()
   {
      // SDD upload support comes from the scan result. The similarly named hasSSDUploadSupport
      // below reads the system SDD flag from SopasInfo instead.
      return m_scanResultHelper.hasSDDUploadSupport();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public boolean hasSSDUploadSupport()
   {

      return m_sopasInfo.isSystemSDDUploadSupported();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean hasChallengeResponseSupport()
   {
      // Challenge response support and its version (see getChallengeResponseVersion) both come
      // from the scan result, not from SopasInfo.
      return m_scanResultHelper.hasChallengeResponseSupport();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean hasSimultaneousMethodsSupport()
   {

      return m_sopasInfo.isSimultaneousMethodsSupported();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean hasHashValueSupport()
   {

      return m_sopasInfo.isHashValueSupported();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final long getAdditionalTimeout()
   {
      // CoLa2 devices add no extra time to any timeout.
      return 0;
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean hasBulkTransferSupport()
   {

      return m_sopasInfo.isBulkTransferSupported();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public boolean isSystem()
   {
      return false;
   }

   /**
    * The answer to this question is {@code true} because {@code this} instance implements {@link ICola2DeviceInfo}
    *
    * @return {@code true}
    */
   @Override
   public final boolean isCola2DeviceInfo()
   {
      return true;
   }

   /**
    * Exploiting the fact that this instance implements {@link ICola2DeviceInfo} this instance will be returned
    *
    * @return {@code this}
    */
   @Override
   public final ICola2DeviceInfo toCola2DeviceInfo()
   {
      return this;
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public boolean isHttpDeviceInfo()
   {
      return false; // We know, we won't do a HTTP set up
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public IHttpDeviceInfo toHttpDeviceInfo()
   {
      return null; // We don't do HTTP setups
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean isConfirmConfiguration()
   {
      return m_scanResultHelper.isConfirmConfigurationFlag();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean isCheckConfiguration()
   {
      return m_scanResultHelper.isCheckConfigurationFlag();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean isCheckEnvironment()
   {
      return m_scanResultHelper.isCheckEnvironmentFlag();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean isCheckApplicationInterfaces()
   {
      return m_scanResultHelper.isCheckApplicationInterfacesFlag();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean isCheckDevice()
   {
      return m_scanResultHelper.isCheckDeviceFlag();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean isRunSetupProcedure()
   {
      return m_scanResultHelper.isRunSetupProcedureFlag();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean isCheckFirmware()
   {
      return m_scanResultHelper.isCheckFirmwareFlag();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean isWait()
   {
      return m_scanResultHelper.isWaitFlag();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public boolean isCola2EthernetDeviceInfo()
   {
      // Each is.../to... pair below answers "not this kind" in the base class. A subclass that
      // returns true from one must also return itself from the matching to... method, as
      // CSBCola2DeviceInfo does.
      return false;
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public ICola2EthernetDeviceInfo toCola2EthernetDeviceInfo()
   {
      return null;
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public boolean isCola2USBDeviceInfo()
   {
      return false;
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public ICola2USBDeviceInfo toCola2USBDeviceInfo()
   {
      return null;
   }

   public boolean isCola2CSBDeviceInfo()
   {
      return false;
   }

   public ICola2CSBDeviceInfo toCola2CSBDeviceInfo()
   {
      return null;
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public boolean isIOLinkDeviceInfo()
   {
      return false;
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public IIOLinkDeviceInfo toIOLinkDeviceInfo()
   {
      return null;
   }

   @Override
   public ChallengeResponseVersion getChallengeResponseVersion()
   {
      // Read from the scan result, so it matches the source used by hasChallengeResponseSupport.
      return m_scanResultHelper.getAuthVersion();
   }
}
