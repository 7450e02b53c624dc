/*
 * Holds an optional websocket server endpoint, made of an address and a port, as an immutable
 * value built through the nested Builder. The Builder checks that the port lies in 1..65535 and
 * that the address is not null. A host-name overload resolves the name first. build() copies the
 * Builder's current fields into a new configuration, and a configuration can be turned back into a
 * Builder to derive a modified copy.
 */
package de.galrivio.sopas.et.rest.adapter.api;

import de.galrivio.sopas.scl.Settings;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceAdapterConfiguration {

  private final static Logger LOG = Logger.getLogger(DeviceAdapterConfiguration
      .class.getName());

  private final InetAddress   m_websocketSeverAddress;
  private final int           m_websocketServerPort;

  private DeviceAdapterConfiguration(Builder builder) {
    m_websocketSeverAddress = builder.m_websocketAddress;
    m_websocketServerPort = builder.m_webSocketPort;
  }

  /**
   * True only when both parts are set. A default Builder leaves null and -1, so this is false
   * until websocketEndpoint has been called.
   */
  public boolean hasWebsocketEndpoint() {
    if (m_websocketSeverAddress != null && m_websocketServerPort > 0) {
      return true;
    } else {
      return false;
    }
  }

  public InetAddress getWebsocketServerAddress() {
    return m_websocketSeverAddress;
  }

  public int getWebsocketServerPort() {
    return m_websocketServerPort;
  }

  public static class Builder {

    private InetAddress m_websocketAddress = null;

    /**
     * -1 means no endpoint. hasWebsocketEndpoint relies on it by testing port > 0.
     */
    private int         m_webSocketPort    = -1;

    public Builder() {}

    /**
     * Copies both endpoint fields, so a changed configuration can be derived from an existing one.
     */
    public Builder(DeviceAdapterConfiguration other) {
      this.m_websocketAddress = other.m_websocketSeverAddress;
      this.m_webSocketPort = other.m_websocketServerPort;
    }

    /**
     * The port is checked before the address, so port 0 with a null address throws
     * IllegalArgumentException, not NullPointerException. 65535 passes, while 65536 (0x10000)
     * fails. Fields are assigned only after both checks pass, so a failing call leaves the builder
     * unchanged.
     */
    public Builder websocketEndpoint(InetAddress inetAddress, int port) {
      if (port <= 0 || port > 0xFFFF) {
        throw new IllegalArgumentException(
            "Port must be in between 1 and 65535!");
      }
      this.m_websocketAddress = Objects.requireNonNull(inetAddress,
          "inetAddress is null");
      this.m_webSocketPort = port;
      return this;
    }

    /**
     * A null name fails with NullPointerException before any lookup. An unresolvable name is
     * logged at FINE and rethrown as IllegalArgumentException with the UnknownHostException as its
     * cause.
     */
    public Builder websocketEndpoint(String inetAddress, int port) {
      try {
        return websocketEndpoint(
            InetAddress.getByName(Objects.requireNonNull(inetAddress,
                "inetAdress is null")), port);
      } catch (UnknownHostException ex) {
        LOG.log(Level.FINE,
            "Cannot resolve InetAddress: " + inetAddress, ex);
        throw new IllegalArgumentException("Invalid InetAddress.", ex);
      }
    }

    public Builder settings(Settings settings) {
      return this;
    }

    /**
     * The constructor copies the fields, so the builder can keep changing afterwards without
     * affecting configurations already built.
     */
    public DeviceAdapterConfiguration build() {
      return new DeviceAdapterConfiguration(this);
    }
  }

}
