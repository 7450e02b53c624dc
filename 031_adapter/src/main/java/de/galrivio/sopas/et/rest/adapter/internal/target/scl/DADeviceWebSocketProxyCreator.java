/*
 * Decides, for each websocket upgrade request, whether to build a device websocket proxy. Requests
 * the user-agent filter rejects get 403. Accepted ones get 503 unless an HTTP endpoint is set and
 * the device is online. The endpoint settings are set, cleared and read under one lock, which
 * createWebSocket also holds while it checks them and builds the proxy. As a result, the check and
 * the constructor see the same settings value. The method returns null on both error paths,
 * meaning no socket is created.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.et.rest.adapter.internal.HttpSettings;
import de.galrivio.sopas.et.rest.adapter.internal.filter.UserAgentFilter;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;
import org.eclipse.jetty.websocket.servlet.WebSocketCreator;

/**
 * Takes care of validation of a {@link ServletUpgradeRequest} and subsequent creation of a
 * {@link DADeviceWebSocketProxy}.
 *
 * @see DADeviceWebSocketProxy
 */
public class DADeviceWebSocketProxyCreator implements WebSocketCreator
{
  private static final Logger LOG = Logger.getLogger(DADeviceWebSocketProxyCreator.class.getName());

  /**
   * Guards m_settings and is shared by createWebSocket and the three endpoint accessors.
   */
  private final Lock m_lock = new ReentrantLock();

  private final IDADevice m_device;

  private final UserAgentFilter m_filter;

  /**
   * Null means no endpoint is configured, and upgrades are then answered with 503.
   */
  private HttpSettings m_settings;

  public DADeviceWebSocketProxyCreator(IDADevice device)
  {
    this(device, null);
  }

  public DADeviceWebSocketProxyCreator(IDADevice device, UserAgentFilter filter)
  {
    this.m_device = Objects.requireNonNull(device, "device is null");
    // A null filter is replaced by a new default UserAgentFilter, so a caller that wants the same
    // filter as its servlet context must pass it in.
    this.m_filter = Optional.ofNullable(filter).orElse(new UserAgentFilter());
  }

  @Override
  public Object createWebSocket(ServletUpgradeRequest request, ServletUpgradeResponse response)
  {
    DADeviceWebSocketProxy proxy = null;

    if (m_filter.accept(request))
    {
      m_lock.lock();
      try
      {
        // Both conditions are tested while holding the lock, so a concurrent
        // unsetWebSocketEndpoint cannot null the settings between this test and the constructor
        // below.
        if ((m_settings == null) || !m_device.isOnline())
        {
          sendError(response, 503, "Service unavailable");
        }
        else
        {
          // The proxy gets only the URI path; URI.getPath excludes any query string.
          proxy = new DADeviceWebSocketProxy(m_device, m_settings, request.getRequestURI().getPath());
        }
      }
      finally
      {
        m_lock.unlock();
      }
    }
    else
    {
      sendError(response, 403, "Forbidden");
    }

    return proxy;
  }

  public void setWebSocketEndpoint(HttpSettings settings)
  {
    m_lock.lock();
    try
    {
      this.m_settings = settings;
    }
    finally
    {
      m_lock.unlock();
    }
  }

  public void unsetWebSocketEndpoint()
  {
    // Clearing is just setting null, so it goes through the same lock.
    setWebSocketEndpoint(null);
  }

  public HttpSettings getWebSocketEndpoint()
  {
    m_lock.lock();
    try
    {
      return m_settings;
    }
    finally
    {
      m_lock.unlock();
    }
  }

  /**
   * Send failures are logged and swallowed, so createWebSocket still returns normally with null on
   * these paths.
   */
  private void sendError(ServletUpgradeResponse response, int code, String message)
  {
    try
    {
      response.sendError(code, message);
    }
    catch (IOException exception)
    {
      LOG.log(Level.WARNING, "Failed to send error: " + exception.getMessage());
      LOG.log(Level.FINE, "Failed to send error.", exception);
    }
  }
}
