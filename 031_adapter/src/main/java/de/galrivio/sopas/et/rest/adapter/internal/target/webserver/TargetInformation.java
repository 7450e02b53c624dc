package de.galrivio.sopas.et.rest.adapter.internal.target.webserver;

import de.galrivio.sopas.et.rest.adapter.api.ITargetInformation;

/**
 * Representation of device information. For more details see corresponding interface.
 *
 */
public class TargetInformation implements ITargetInformation
{
   /**
    * Name and version are fixed at construction. All other values are set afterwards and may be
    * replaced at any time.
    */
   private final String m_deviceName;
   private final String m_deviceVersion;
   /**
    * These stay null until a setter runs. The reader's fallback path never sets the order number,
    * so it remains null there.
    */
   private String m_location;
   private String m_serialNumber;
   private String m_firmwareVersion;
   private String m_orderNumber;
   /**
    * Capabilities default to false. A device read through the reader's fallback path reports false
    * for all of them.
    */
   private boolean m_msddDownload = false;
   private boolean m_msddUpload = false;
   private boolean m_backupRestore = false;
   private boolean m_configurationPersistence = false;
   private boolean m_applicationReset = false;
   private boolean m_factoryReset = false;

   /**
    * Constructor.
    * 
    * @param deviceName of the device
    * @param deviceVersion of the device
    */
   public TargetInformation(String deviceName, String deviceVersion)
   {
      m_deviceName = deviceName;
      m_deviceVersion = deviceVersion;
   }

   @Override
   public String getDeviceName()
   {
      return m_deviceName;
   }

   @Override
   public String getDeviceVersion()
   {
      return m_deviceVersion;
   }

   @Override
   public String getLocation()
   {
      return m_location;
   }
   
   /**
    * Sets the location of the device.
    * 
    * @param location the location
    */
   public void setLocation(String location)
   {
      m_location = location;
   }

   @Override
   public String getSerialNumber()
   {
      return m_serialNumber;
   }
   
   /**
    * Sets the serial number of the device.
    * 
    * @param serialNumber the serial number
    */
   public void setSerialNumber(String serialNumber)
   {
      m_serialNumber = serialNumber;
   }

   @Override
   public String getFirmwareVersion()
   {
      return m_firmwareVersion;
   }
   
   /**
    * Sets the firmware version of the device.
    * 
    * @param version the firmware version
    */
   public void setFirmwareVersion(String version)
   {
      m_firmwareVersion = version;
   }

   @Override
   public String getOrderNumber()
   {
      return m_orderNumber;
   }
   
   /**
    * Sets the orderNumber.
    * 
    * @param orderNumber the order number
    */
   public void setOrderNumber(String orderNumber)
   {
      m_orderNumber = orderNumber;
   }

   @Override
   public boolean supportsMsddDownload()
   {
      return m_msddDownload;
   }
   
   /**
    * Sets whether or not device supports MSDD download.
    * 
    * @param value supports MSDD download
    */
   public void setSupportsMsddDownload(boolean value)
   {
      m_msddDownload = value;
   }

   @Override
   public boolean supportsMsddUpload()
   {
      return m_msddUpload;
   }
   
   /**
    * Sets whether or not device supports MSDD upload.
    * 
    * @param value supports MSDD upload
    */
   public void setSupportsMsddUpload(boolean value)
   {
      m_msddUpload = value;
   }

   @Override
   public boolean supportsBackupRestore()
   {
      return m_backupRestore;
   }
   
   /**
    * Sets whether or not device supports backup and restore of configuration.
    * 
    * @param value supports backup/restore
    */
   public void setSupportsBackupRestore(boolean value)
   {
      m_backupRestore = value;
   }

   @Override
   public boolean supportsConfigurationPersistence()
   {
      return m_configurationPersistence;
   }
   
   /**
    * Sets whether or not device supports configuration persistence.
    * 
    * @param value supports configuration persistence
    */
   public void setSupportsConfigurationPersistence(boolean value)
   {
      m_configurationPersistence = value;
   }

   @Override
   public boolean supportsApplicationReset()
   {
      return m_applicationReset;
   }
   
   /**
    * Sets whether or not device supports application reset.
    * 
    * @param value supports application reset.
    */
   public void setSuppotsApplicationReset(boolean value)
   {
      // Backs supportsApplicationReset; callers must use this exact method name.
      m_applicationReset = value;
   }

   @Override
   public boolean supportsFactoryReset()
   {
      return m_factoryReset;
   }
   
   /**
    * Sets whether or not device supports factory reset.
    * 
    * @param value supports factory reset
    */
   public void setSupportsFactoryReset(boolean value)
   {
      m_factoryReset = value;
   }
}
