/*
 * Ties a websocket proxy session to one device's online state. The constructor registers a
 * listener only if the device is online at that moment, and the listener disconnects the proxy
 * when the device reports going offline. Every disconnect, whether triggered by the listener or by
 * a caller, then unregisters that listener from the device.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl;

import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.et.rest.adapter.internal.HttpSettings;
import de.galrivio.sopas.et.rest.adapter.internal.target.common.WebSocketProxy;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

class DADeviceWebSocketProxy extends WebSocketProxy
{

  private static final Logger LOG = Logger.getLogger(DADeviceWebSocketProxy.class.getName());

  private final IDADevice m_device;

  private final DADeviceListener m_listener = new DADeviceListenerImpl();

  public DADeviceWebSocketProxy(IDADevice device, HttpSettings settings, String requestPath)
  {
    super(settings, requestPath);
    this.m_device = Objects.requireNonNull(device, "device is null");

    // A device that is offline at creation gets no listener, so later online changes of that
    // device are not watched by this proxy; only a warning is logged.
    if (m_device.isOnline())
    {
      m_device.addDeviceListener(m_listener);
    }
    else
    {
      LOG.log(Level.WARNING, "Creating DADeviceWebSocketProxy for an offline device.");
    }
  }

  @Override
  public void disconnect(int statusCode, String reason)
  {
    super.disconnect(statusCode, reason);
    // Removal follows the base disconnect and runs even for a proxy that never added the listener.
    m_device.removeDeviceListener(m_listener);
  }

  private class DADeviceListenerImpl extends DADeviceListener
  {

    @Override
    public void onlineChanged(IDADevice source, boolean isOnline)
    {
      // Only the transition to offline acts; a change to online is ignored.
      if (!isOnline)
      {
        DADeviceWebSocketProxy.this.disconnect(0, "Device offline.");
      }
    }
  }
}
