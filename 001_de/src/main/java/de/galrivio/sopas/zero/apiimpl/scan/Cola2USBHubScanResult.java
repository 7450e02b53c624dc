package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.utils.RemotePath;
import de.galrivio.sopas.zero.api.scan.results.ICola2DiscoveryScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2EthernetHubScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2EthernetScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2ScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2UsbHubScanResult;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.settings.Cola2USBScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.MacAddress;

import java.net.InetAddress;
import java.util.List;

/**
 * This class describes a Cola2 device connected to other sensor.
 *
 *
 */
class Cola2USBHubScanResult extends Cola2ScanResult<Cola2TCPSettings, Cola2USBScanSettings> implements ICola2UsbHubScanResult
{
  /** remote path of the device */
  private List<RemotePath> m_remotePath;
  
  /** mother device (direct device connected to a sensor), need for connection */
  private ICola2ScanResult<?,?> m_motherDevice;

  /** MAC address of the device */
  private MacAddress m_mac;
  
  /**
   * Constructor.
   * <p>
   * @param deviceInfo FACY device info
   * @param settings Cola2 TCP settings
   * @param scanSettings Cola2 USB scan settings
   * @param remotePath the remote path
   * @param motherDevice scan result
   * @param mac MAC address of the device
   */
  Cola2USBHubScanResult(IDeviceInfo deviceInfo, Cola2TCPSettings settings, Cola2USBScanSettings scanSettings, List<RemotePath> remotePath, ICola2ScanResult<?,?> motherDevice, MacAddress mac)
  {
    super(deviceInfo, settings, scanSettings);
    this.m_remotePath = remotePath;
    this.m_motherDevice = motherDevice;
    this.m_mac = mac;
  }
  
  public InetAddress getIPAddress()
  {
    // Although this is a USB hub result, the address comes from Cola2 TCP settings.
    return getSettings().getIpAddress();
  }

  public int getPort()
  {
    return getSettings().getPort();
  }
  
  public boolean isHubScanResult()
  {
    // These report only the Ethernet hub view (ICola2EthernetHubScanResult), so this USB variant
    // answers false and null. Its hub data is reached through getRemotePath and getRootDevice.
    return false;
  }
  
  public ICola2EthernetHubScanResult toHubScanResult()
  {
    return null;
  }
  
  public boolean isCola2DiscoveryScanResult()
  {
    return false;
  }
  
  public ICola2DiscoveryScanResult toCola2DiscoveryScanResult()
  {
    return null;
  }  

  public String getMacAddress()
  {
    // m_mac is stored unchecked by the constructor and must be non-null here.
    return m_mac.getString();
  }

  @Override
  public final IConnectionID getConnectionId()
  {
    // Uses the "ip:port" form taken from the TCP settings. Each call yields a new ID with its own
    // UUID.
    return new ConnectionID(getIPAddress().getHostAddress() + ":" + getPort());
  }
  
  @Override
  public ICola2EthernetScanResult toCola2EthernetScanResult()
  {
    // Returns null instead of throwing; isCola2Ethernet, which is always false here, tells callers
    // not to ask.
    return null;
  }
  
  @Override
  public final boolean isCola2Ethernet()
  {
    return false;
  }

  @Override
  public final List<RemotePath> getRemotePath()
  {
    return this.m_remotePath;
  }
  
  @Override
  public ICola2ScanResult<?, ?> getRootDevice()
  {
    return m_motherDevice;
  }
  
}
