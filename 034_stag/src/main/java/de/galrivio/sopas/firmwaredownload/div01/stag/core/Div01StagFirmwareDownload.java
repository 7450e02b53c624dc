/*
 * Flashes firmware to a device over a serial port through a native bootloader library. The caller
 * first hands over the image with prepareData, which loads the native wrapper, checks any external
 * XML arguments and writes the bytes to a temporary file. prepareDevice then reads the port
 * number, baud rate and device name from the device's channel info and properties into m_dlInfo.
 * download connects, programs the temporary file and disconnects, reporting progress around that.
 * cleanUp deletes the temporary file and clears all three shared fields.
 */
package de.galrivio.sopas.firmwaredownload.div01.stag.core;

import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.firmwaredownload.div01.stag.core.jni.BootLoaderWrapper;
import de.galrivio.sopas.firmwaredownload.div01.stag.resources.Res;
import de.galrivio.sopas.framework.common.IDeviceMethod;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IFirmwareDownload;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;
import de.galrivio.sopas.framework.common.repository.PackageEntityBase;
import de.galrivio.sopas.framework.common.repository.PackageEntityHelper;
import de.galrivio.sopas.framework.common.xml.XML;
import de.galrivio.sopas.framework.core.device.LegacyDeviceObject;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IMethod;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.AssertException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of the {@link IFirmwareDownload} interface for the DIV01 Stag device.
 */
public final class Div01StagFirmwareDownload extends PackageEntityBase implements IFirmwareDownload {
  
  private static final Logger LOG = Logger.getLogger(Div01StagFirmwareDownload.class.getName());
  
  /**
   * Name of the device method that prepareDevice must find; if the device has none, the download
   * fails before any flashing.
   */
  private static final String DOWNLOAD_METHOD_NAME = "Download";
  
  /**
   * Used when the entity has no TempFileExtension property, giving temporary names such as
   * SOPAS12345.hex.
   */
  private static final String DEFAULT_FILE_EXTENSION = ".hex";
  
  /** Property name of method String that holds the firmware files filter. */
  public static final String PROP_FILEFILTER = "FileFilter";
  
  /** Property name of method String that holds the extension for temporary files. */
  public static final String PROP_TEMPFILE_EXTENSION = "TempFileExtension";
  
  /** Property name of method String that holds the name of the ini file. */
  public static final String PROP_INIFILE_NAME = "IniFileName";
  
  /** Property name of method String that holds the name of the device. */
  public static final String PROP_DEVICE_PICNAME = "PicName";
  
  /** Download external: Portnumber. */
  public static final String EXT_PORTNUMBER = "PortNumber";
  
  /** Download external: Baudrate. */
  public static final String EXT_BAUDRATE = "BaudRate";
  
  /** Download external: Device name. */
  public static final String EXT_PICNAME = "PicName";
  
  /**
   * Created in prepareData and set back to null by flashData once it disconnects.
   */
  private BootLoaderWrapper m_loader;
  /**
   * Written in prepareData, handed to the programmer by its absolute path, and deleted in cleanUp.
   */
  private File m_tempFile;
  /**
   * Filled only from the device's channel info; download requires it to be set.
   */
  private DownloadInfo m_dlInfo;
  
  
  @Override
  public void initialize(PackageEntityHelper helper) {
    super.initialize(helper);
    // Points the message lookup at this entity's resources so that Res texts resolve; terminate
    // clears it again.
    Res.setOwner(helper.getResourceHandle());
  }
  
  
  @Override
  public void terminate() {
    Res.setOwner(null);
    super.terminate();
  }
  
  
  private void writeTempData(File file, byte[] tempData) throws IOException {
    
    // An existing file at this path is overwritten; the finally block closes the stream even when
    // the write fails.
    FileOutputStream l_outStream = new FileOutputStream(file);
    try {
      l_outStream.write(tempData);
    } finally {
      l_outStream.close();
    }
  }
  
  
  private void flashData() throws FirmwareDownloadException {

    // The ini file is looked up in the configured DLL directory; without an IniFileName property,
    // DEFAULT_INIFILE is joined to that directory.
    final String l_dllPath = ETPrefs.getSystemSetting("Path/DLLs");
    String l_iniFile = getProperty(PROP_INIFILE_NAME);
    if (l_iniFile == null) {
      l_iniFile = BootLoaderWrapper.DEFAULT_INIFILE;
    }
    String l_fullIniFileName = (new File(l_dllPath, l_iniFile)).getAbsolutePath();
    // Connecting must succeed before programming. If it throws, the try block is never entered, so
    // no disconnect is attempted.
    m_loader.picConnect(m_dlInfo.m_portNumber, m_dlInfo.m_baudRate, l_fullIniFileName, m_dlInfo.m_picName);
    try {
      m_loader.picProgram(m_tempFile.getAbsolutePath());
    } finally {
      m_loader.picDisconnect();
      m_loader = null;
    }
  }
  
  
  private void specialCallMethod(LegacyDeviceObject device, IMethod method) throws FirmwareDownloadException {
    // TODO Implement if by chance this method will be used once
    throw new UnsupportedOperationException("SOPASET-6844");
  }
  
  
  /**
   * Immutable holder for the three values that picConnect needs.
   */
  private class DownloadInfo {
    public DownloadInfo(int portNumber, int baudrate, String picName) {
      m_portNumber = portNumber;
      m_baudRate = baudrate;
      m_picName = picName;
    }

    public final int m_portNumber;
    public final int m_baudRate;
    public final String m_picName;
  }
  
  
  /**
   * Each missing key becomes a FirmwareDownloadException through the AssertException catch. A name
   * of at least 4 characters leaves at least one character after the prefix. For example, "COM3"
   * gives substring(3) = "3" and port 3. A BAUDRATE that is not numeric raises
   * NumberFormatException, which this catch does not handle. PicName may be null if the device
   * lacks the property.
   */
  private void setDownloadInfo(IDeviceObject device) throws FirmwareDownloadException {
    try {
      ChannelInfo l_channelInfo = device.getChannelInfo();
      Assert.evalAssertion(l_channelInfo.containsKey("PORTNAME"));
      Assert.evalAssertion(((String) l_channelInfo.get("PORTNAME")).length() >= 4);
      Assert.evalAssertion(l_channelInfo.containsKey("BAUDRATE"));
      Assert.evalAssertion(l_channelInfo.containsKey("DATABITS"));
      Assert.evalAssertion(l_channelInfo.containsKey("PARITY"));
      Assert.evalAssertion(l_channelInfo.containsKey("STOPBITS"));
      
      // port name is "COMx", the number follows the "COM" prefix
      int l_portNumber = (Integer.parseInt(((String) l_channelInfo.get("PORTNAME")).substring(3)));
      int l_baudRate = Integer.parseInt((String) l_channelInfo.get("BAUDRATE"));
      String l_picName = device.getProperty(PROP_DEVICE_PICNAME);
      
      m_dlInfo = new DownloadInfo(l_portNumber, l_baudRate, l_picName);
      
    } catch (AssertException ex) {
      throw new FirmwareDownloadException(ex);
    }
  }
  
  
  /**
   * Only checks that the XML carries a PicName entry and logs and throws if not; nothing from the
   * map is stored.
   */
  private void setDownloadInfo(String info) throws FirmwareDownloadException {
    Map<?,?> l_map = XML.createSimpleHashMapFromXMLString(info);
    
    try {
      String l_picName = (String) l_map.get(EXT_PICNAME);
      if (l_picName == null) {
        String l_msg = Res.getMessage("ERR_INVALID_DOWNLOADINFO_1", info);
        LOG.log(Level.SEVERE, l_msg);
        throw new FirmwareDownloadException(l_msg);
      }
    } catch (NumberFormatException e) {
      String l_msg = Res.getMessage("ERR_INVALID_DOWNLOADINFO_1", info);
      LOG.log(Level.SEVERE, l_msg);
      throw new FirmwareDownloadException(l_msg);
    }
  }
  
  
  @Override
  public void prepareData(byte[] data, String extArgs) throws FirmwareDownloadException {
    
    try {
      // The first construction runs the wrapper's static initializer, which loads the native and
      // JNI libraries. A load failure surfaces here as UnsatisfiedLinkError and is rethrown with
      // the JNI library name.
      m_loader = new BootLoaderWrapper();
    } catch (UnsatisfiedLinkError e) {
      String l_msg = Res.getMessage("ERR_JNI_ERROR_LOADING_DLL_1", BootLoaderWrapper.JNI_DLLNAME);
      throw new FirmwareDownloadException(l_msg, e);
      
    }
    
    // A null extArgs skips the check entirely.
    if (extArgs != null) {
      // validate the external download info
      setDownloadInfo(extArgs);
    }
    
    // this file will be deleted @ cleanUp()
    String l_fileExtension = getProperty(PROP_TEMPFILE_EXTENSION);
    if (l_fileExtension == null) {
      l_fileExtension = DEFAULT_FILE_EXTENSION;
    }
    
    try {
      // Created in the default temporary directory with the prefix "SOPAS".
      m_tempFile = File.createTempFile("SOPAS", l_fileExtension);
      writeTempData(m_tempFile, data);
    } catch (IOException e) {
      String l_msg = Res.getMessage("ERR_WRITING_TEMPFILE_1", e);
      LOG.log(Level.SEVERE, l_msg, e);
      throw new FirmwareDownloadException(l_msg, e);
    }
  }
  
  
  @Override
  public void prepareDevice(IDeviceObject device, String extArgs) throws FirmwareDownloadException {
    // Must run before download, whose assertion depends on m_dlInfo being set here.
    setDownloadInfo(device);
    
    IDeviceMethod l_method = device.getMethod(DOWNLOAD_METHOD_NAME);
    
    if (l_method == null) {
      String l_msg = Res.getMessage("ERR_METHOD_NOT_FOUND_1", DOWNLOAD_METHOD_NAME);
      LOG.log(Level.SEVERE, l_msg);
      throw new FirmwareDownloadException(l_msg);
    }
    
    // TODO: This cast might be dangerous in future, but there is no known use case with abstract IDeviceObject
    specialCallMethod((LegacyDeviceObject) device, (IMethod) l_method);
  }
  
  
  @Override
  public void download(IProgressListener progress, String extArgs) throws FirmwareDownloadException {
    // progress(100) and the done text are reported only if flashData returns without throwing.
    Assert.evalAssertion(m_dlInfo != null);
    progress.progress(-1);
    progress.progress(Res.getText("PROG_PROGRAMMING")); //$NON-NLS-1$
    flashData();
    
    progress.progress(100);
    progress.progress(Res.getText("PROG_DONE")); //$NON-NLS-1$
  }
  
  
  /**
   * A null or already missing file is skipped, and a failed delete is only logged. Resetting all
   * three fields lets the same instance go through prepareData and prepareDevice again.
   */
  public void cleanUp(String extArgs) {
    if ((m_tempFile != null) && m_tempFile.exists()) {
      if (m_tempFile.delete() == false) {
        LOG.log(Level.WARNING, "Error deleting temporary file"); //$NON-NLS-1$
      }
    }
    
    // release object links and initialize temp data
    m_tempFile = null;
    m_dlInfo = null;
    m_loader = null;
  }
  
}
