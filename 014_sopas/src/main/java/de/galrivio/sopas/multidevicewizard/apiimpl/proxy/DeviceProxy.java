/*
 * Wraps a device so that names starting with "all." resolve to combined proxies built by a
 * factory, while every other name, device mode changes and password changes go straight to the
 * wrapped device. initialize must run before any "all." lookup. Each lookup then builds at most
 * one proxy per name through the factory, initializes it and caches it in one of two maps.
 * terminate needs the initialized state; it terminates every cached proxy, empties both maps and
 * drops back to uninitialized, so a later initialize starts with fresh proxies. getFile and
 * executeJobs always throw UnsupportedOperationException.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.proxy;

import de.galrivio.sopas.device.api.DADeviceMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAJob;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.common.AbstractDeviceProxy;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.interfaces.IMethodProxy;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.interfaces.IProxyFactory;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.interfaces.IVariableProxy;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@link DeviceProxy} is a Decorator for {@link IDADevice}s which hooks into
 * the calls of {@link #getVariable(java.lang.String)} and
 * {@link #getMethod(java.lang.String)}: names prefixed with {@code all.} are
 * resolved to proxies created by the {@link IProxyFactory}, all other names
 * are forwarded to the delegate.
 *
 */
public final class DeviceProxy extends AbstractDeviceProxy
{
  private static final Logger LOG = Logger.getLogger(DeviceProxy.class.getName());
  /**
   * Used with matches(), so the prefix must start the name; group 1 is the rest, e.g. "all.speed"
   * gives "speed" and "all." gives an empty name, while "All.speed" or "xall.speed" go to the
   * delegate.
   */
  private static final Pattern PROXY_NAME_PATTERN = Pattern.compile("^all\\.(.*)");

  private final IProxyFactory m_proxyFactory;
  /**
   * Keyed by the name without the "all." prefix; filled lazily by the lookups and emptied by
   * terminate.
   */
  private final Map<String, IVariableProxy> m_variableProxyByName;
  private final HashMap<String, IMethodProxy> m_methodProxyByName;
  /**
   * False until initialize and again after terminate; lookups and terminate check it.
   */
  private boolean m_initialized;

  /**
   * Creates a new {@code DeviceProxy} for <code>delegate</code> which uses
   * <code>proxyFactory</code> to create its proxies.
   *
   * @param delegate the device that is primary forwarded to.
   * @param proxyFactory a factory capable of creating {@link IMethodProxy}s and
   * {@link IVariableProxy}s.
   */
  public DeviceProxy(IDADevice delegate, IProxyFactory proxyFactory)
  {
    super(delegate);

    if (proxyFactory == null)
    {
      throw new IllegalArgumentException("proxyFactory must not be null.");
    }

    m_proxyFactory = proxyFactory;
    m_variableProxyByName = new HashMap<String, IVariableProxy>();
    m_methodProxyByName = new HashMap<String, IMethodProxy>();
  }

  /**
   * Fails every lookup made before initialize or after terminate, rather than creating proxies
   * that terminate would never see.
   */
  private void checkInitialized()
  {
    if (!m_initialized)
    {
      LOG.log(Level.SEVERE, "DeviceProxy is not initialized.");
      throw new RuntimeException("Not initialized.");
    }
  }

  /**
   * Only sets the flag, so no proxy exists until the first lookup and calling it twice has no
   * further effect.
   */
  public void initialize()
  {
    m_initialized = true;
  }

  public void terminate()
  {
    // A second terminate without an initialize in between throws here.
    checkInitialized();
    m_initialized = false;

    for (IVariableProxy v : m_variableProxyByName.values())
    {
      v.terminate();
    }
    m_variableProxyByName.clear();

    for (IMethodProxy m : m_methodProxyByName.values())
    {
      m.terminate();
    }
    m_methodProxyByName.clear();
  }

  IVariableProxy getVariableProxy(final String variableName)
  {
    checkInitialized();

    // Returns the cached instance, so every caller asking for the same name shares one proxy and
    // its listeners.
    IVariableProxy l_proxy = m_variableProxyByName.get(variableName);

    if (l_proxy == null)
    {
      LOG.log(Level.INFO, "Creating method proxy for {0}.", variableName);

      l_proxy = m_proxyFactory.createVariableProxy(variableName);
      // The factory may return null, e.g. when no device offers a compatible variable; null is not
      // cached, so a later lookup of that name asks the factory again.
      if (l_proxy != null)
      {
        // Initialized before caching, so every proxy in the map is one that terminate must
        // terminate.
        l_proxy.initialize();
        m_variableProxyByName.put(variableName, l_proxy);
      }
    }

    return l_proxy;
  }

  IDAMethod getMethodProxy(final String methodName)
  {
    checkInitialized();

    IMethodProxy l_proxy = m_methodProxyByName.get(methodName);

    if (l_proxy == null)
    {
      LOG.log(Level.INFO, "Creating method proxy for {0}.", methodName);

      l_proxy = m_proxyFactory.createMethodProxy(methodName);
      if (l_proxy != null)
      {
        l_proxy.initialize();
        m_methodProxyByName.put(methodName, l_proxy);
      }
    }

    return l_proxy;
  }

  @Override
  public IDAVariable getVariable(String name)
  {

    // The name must not be null, since Pattern.matcher throws NullPointerException on null input.
    Matcher l_matcher = PROXY_NAME_PATTERN.matcher(name);

    if (l_matcher.matches())
    {
      String l_variableName = l_matcher.group(1);

      // May return null when the factory could not build a proxy.
      return getVariableProxy(l_variableName);
    }
    else
    {
      return getDelegate().getVariable(name);
    }

  }

  public IDAFile getFile(String name)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public IDAMethod getMethod(String name)
  {

    Matcher l_matcher = PROXY_NAME_PATTERN.matcher(name);

    if (l_matcher.matches())
    {
      String l_variableName = l_matcher.group(1);

      return getMethodProxy(l_variableName);
    }
    else
    {
      return getDelegate().getMethod(name);
    }
  }

  public Collection<? extends IDAJob> executeJobs(
          Collection<? extends IDAJob> jobs, DAProgressListener progressListener)
          throws DAException
  {
    throw new UnsupportedOperationException("Not yet implemented...");
  }

  @Override
  public void setDeviceMode(DADeviceMode mode) throws DAException
  {
    getDelegate().setDeviceMode(mode);
  }

  @Override
  public boolean changePassword(DAUserLevel userLevel, String oldPassword,
          String newPassword) throws DAException
  {
    return getDelegate().changePassword(userLevel, oldPassword, newPassword);
  }
}
