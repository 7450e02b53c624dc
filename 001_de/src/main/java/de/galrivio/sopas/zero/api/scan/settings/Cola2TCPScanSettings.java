/*
 * Holds settings for a TCP scan. Its verify adds to the parent's checks the rule that at least one
 * IP address and one port must be present. The Builder either fills addresses and ports from the
 * given lists, or copies the timeouts, device filter, byte order, addressing mode and hub-scan
 * flag from discovery settings, and in that case it adds no addresses or ports.
 */
package de.galrivio.sopas.zero.api.scan.settings;

import java.net.InetAddress;
import java.util.List;

/**
 * Data class for (raw) TCP scan settings.<br>
 * <br>
 * To create an object with this class, use the {@link Builder}.<br>
 *
 */
public class Cola2TCPScanSettings extends Cola2EthernetScanSettings
{

  @Override
  public void verify()
  {
    // The parent's checks run first, so their errors are reported before the address and port
    // checks.
    super.verify();

    if (m_ipAddresses.isEmpty())
      throw new IllegalArgumentException("IP Address not specified.");

    if (m_ports.isEmpty())
      throw new IllegalArgumentException("TCP port not specified.");
  }

  @Override
  public boolean isCola2TCPVariant()
  {
    return true;
  }

  @Override
  public Cola2TCPScanSettings toCola2TCPVariant()
  {
    return this;
  }

  public static final class Builder extends Cola2EthernetScanSettings.Builder<Builder, Cola2TCPScanSettings>
  {
    /**
     * addAll throws NullPointerException if either list is null.
     */
    public Builder(List<InetAddress> addresses, List<Integer> ports)
    {
      super(new Cola2TCPScanSettings());

      getProduct().m_ipAddresses.addAll(addresses);
      getProduct().m_ports.addAll(ports);
    }

    public Builder(Cola2DiscoveryScanSettings autoIPSettings)
    {
      super(new Cola2TCPScanSettings());

      getProduct().m_scanTimeout = autoIPSettings.getScanTimeout();
      getProduct().m_connectTimeout = autoIPSettings.getConnectTimeout();
      getProduct().m_additionalTimeout = autoIPSettings.getAdditionalTimeout();
      getProduct().m_deviceFilter = autoIPSettings.getDeviceFilter();
      getProduct().m_byteOrder = autoIPSettings.getByteOrder();
      getProduct().m_colaAddressingMode = autoIPSettings.getAddressingMode();
      getProduct().m_hubscanEnabled = autoIPSettings.isHubscanEnabled();
    }
  }
}
