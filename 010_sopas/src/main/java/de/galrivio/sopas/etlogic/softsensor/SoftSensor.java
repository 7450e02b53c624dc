package de.galrivio.sopas.etlogic.softsensor;

import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.scanwizard.results.ProcessedScanResult;
import de.galrivio.sopas.etlogic.tasks.emulator.CommunicationSettings;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;

/**
 * A final installed soft sensor, which is running.
 *
 */
public class SoftSensor
{
  /**
   * The soft sensor ident of this soft sensor.
   */
  private SoftSensorIdent m_ident;
  /**
   * The process, this soft sensor is running.
   */
  private Process m_process;
  
  /**
   * The scan setting of this soft sensor, which was started.
   */
  private IScanResult<? extends Settings, ? extends ScanSettings> m_settings;
  
  /**
   * Connection to the real device, kept as passed in; it may differ from the scanned settings.
   */
  private CommunicationSettings m_realDeviceSettings;
  
  /**
   * Create a new soft sensor.
   * 
   * @param p_ident
   *          the soft sensor ident
   * @param p_process
   *          the process, where this soft sensor is running
   * @param p_scanResult the scan result, which was started
   * @param p_realDeviceSettings  the settings of the real device
   */
  public SoftSensor(SoftSensorIdent p_ident, Process p_process, IScanResult<? extends Settings, ? extends ScanSettings> p_scanResult, CommunicationSettings p_realDeviceSettings)
  {
    // References are stored as given, without null checks or copies.
    m_ident = p_ident;
    m_process = p_process;
    m_settings = p_scanResult;
    m_realDeviceSettings = p_realDeviceSettings;
  }
  
  /**
   * The scan result this soft sensor was started with.
   */
  public IScanResult<? extends Settings, ? extends ScanSettings> getScanResult()
  {
    return m_settings;
  }

  /**
   * Get the device for the scanned settings; this will be the original device without the virtual sub modules. 
   * @return the scanned device
   */
  public IScannedDevice getScannedDevice()
  {
    // A new ProcessedScanResult is built and processed on every call, so each call costs a full
    // processing pass and returns a distinct object.
    ProcessedScanResult l_result = new ProcessedScanResult(m_settings);
    l_result.process();
    return l_result;
  }
  
  /**
   * The process, where this soft sensor is running.
   */
  public Process getProcess()
  {
    return m_process;
  }
  
  /**
   * The soft sensor ident of this soft sensor.
   */
  public SoftSensorIdent getIdent()
  {
    return m_ident;
  }

  /**
   * Get the settings of the real device. This can be a serial, usb or network connection.
   * @return the connection of the real device
   */
  public CommunicationSettings getRealDeviceSettings()
  {
    return m_realDeviceSettings;
  }
  
}
