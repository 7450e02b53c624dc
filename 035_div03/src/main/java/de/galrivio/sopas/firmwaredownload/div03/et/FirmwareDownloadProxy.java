package de.galrivio.sopas.firmwaredownload.div03.et;

import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.firmwaredownload.div03.common.IFTPClient;
import de.galrivio.sopas.firmwaredownload.div03.common.IFtpFirmwareDownload;
import de.galrivio.sopas.firmwaredownload.div03.core.FirmwareDownload;
import de.galrivio.sopas.firmwaredownload.div03.ftp.DownloadFtpClient;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IFirmwareDownload;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.repository.ConfigurableEntityBase;
import de.galrivio.sopas.framework.common.repository.PackageEntityHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * This class manages the information for the FTP firmware download.
 */
public class FirmwareDownloadProxy extends ConfigurableEntityBase implements IFirmwareDownload {

  private IFtpFirmwareDownload m_firmwareDownload;
  /**
   * Field initializers run before the constructor body, so the client already exists when the
   * back-end is created.
   */
  private IFTPClient m_ftpClient = new DownloadFtpClient();


  /**
   * C'tor. Creates the proxy for sensor specific functionality.
   */
  public FirmwareDownloadProxy() {
    // The back-end receives this proxy together with the shared FTP client.
    m_firmwareDownload = new FirmwareDownload(m_ftpClient, this);
  }


  /**
   * Initializes the helper in the base class and restores the configuration. 
   * This method must be called prior to accessing the platform helper instance.
   * 
   * @param helper the access to the host platform for this bean.
   */
  public void initialize(PackageEntityHelper helper) {
    // "FirmwareDownloadSettings" names the stored configuration. loadConfig has to follow the base
    // initialize because the helper it uses is set there.
    super.initialize("FirmwareDownloadSettings", helper);
    loadConfig();
  }


  /**
   * Terminates the state of the bean and cleans it.
   */
  @Override
  public void terminate() {
    // This only delegates to the base class, so the back-end and the FTP client stay referenced.
    super.terminate();
  }


  /**
   * @return the wrapped back-end.
   */
  public IFtpFirmwareDownload getFirmwareDownload() {
    return m_firmwareDownload;
  }


  public void cleanUp(String extArgs) {
    // intentional left blank. All memory cleanup is managed by the wizard 
  }


  public void download(IProgressListener progress, String extArgs) throws FirmwareDownloadException {
    // intentional left blank. Download shall be performed by the wizard
  }


  public void prepareData(byte[] data, String extArgs) throws FirmwareDownloadException {
    // intentional left blank. Data preparation is performed by the wizard 
  }


  public void prepareDevice(IDeviceObject device, String extArgs) throws FirmwareDownloadException {
    // intentional left blank. The concrete device preparation is performed by the wizard  
  }


  /**
   * Gets the default configuration of this entity with empty values for the last used file path and extension.
   * 
   * @return the default config.
   */
  protected Map<String, String> getDefaultConfig() {
    // Empty strings in both entries mean that no file path or extension has been used yet.
    Map<String, String> l_config = new HashMap<String, String>();
    // storage for the last used file name
    l_config.put("LastUsedFilePath", "");
    // storage for the last used file extension
    l_config.put("LastExtensionUsed", "");
    return l_config;
  }


  /**
   * This method is called by the configurable entity base after changing the remote configuration.
   * The configuration is saved.
   * 
   * @param newConfig the new config read from the external helper.
   */
  protected void configChanged(Map<String, String> newConfig) {
    // store the current set of properties to the external storage
    saveConfig();
  }
}
