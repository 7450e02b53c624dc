/*
 * Builds, per device, a Jetty connector and servlet context that serve the device's REST, SETI,
 * websocket and static resources on a loopback port. The constructor wires it all: an
 * authenticator over device login, a challenge provider behind a swappable delegate, servlets
 * bound to URL patterns, a user-agent filter shared with the websocket creator, and a virtual host
 * tying the context to the connector by name. start brings up the connector, then the context.
 * destroy tears both down and detaches them from the shared server and handler collection.
 * Endpoint configuration updates both the local settings and the websocket creator.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.et.rest.adapter.api.DeviceAdapterConfiguration;
import de.galrivio.sopas.et.rest.adapter.api.IAuthenticator;
import de.galrivio.sopas.et.rest.adapter.api.IClientMediator;
import de.galrivio.sopas.et.rest.adapter.api.IDeviceAdapter;
import de.galrivio.sopas.et.rest.adapter.api.IResourceProvider;
import de.galrivio.sopas.et.rest.adapter.api.ISetiCommandHandler;
import de.galrivio.sopas.et.rest.adapter.api.Status;
import de.galrivio.sopas.et.rest.adapter.api.UserLevel;
import de.galrivio.sopas.et.rest.adapter.internal.HttpSettings;
import de.galrivio.sopas.et.rest.adapter.internal.auth.Authenticator;
import de.galrivio.sopas.et.rest.adapter.internal.auth.IAuthenticationTarget;
import de.galrivio.sopas.et.rest.adapter.internal.filter.UserAgentFilter;
import de.galrivio.sopas.et.rest.adapter.internal.seti.ClientMediator;
import de.galrivio.sopas.et.rest.adapter.internal.seti.SetiDeviceConnectionStatus;
import de.galrivio.sopas.et.rest.adapter.internal.seti.SetiDeviceStatusServlet;
import de.galrivio.sopas.et.rest.adapter.internal.seti.SetiInformationServlet;
import de.galrivio.sopas.et.rest.adapter.internal.seti.SetiWebSocketServlet;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge.ChallengeProviderDelegate;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge.ChallengeProviderFactory;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge.IChallengeProvider;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets.ChallengeProviderServlet;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets.CredentialsValidatorServlet;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets.CrownApiServlet;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets.DefaultServlet;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets.InformationProviderServlet;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets.SclProxyServlet;
import de.galrivio.sopas.scl.Settings;

import java.net.InetAddress;
import java.util.EnumSet;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Implements the {@link IDeviceAdapter} interface to present a SCL device using a REST interface.
 */
public class DeviceAdapter implements IDeviceAdapter
{
  private static final Logger LOG = Logger.getLogger(DeviceAdapter.class.getName());

  private final IDADevice m_device;

  private final Server m_server;

  /**
   * Only reported by getLocalPort; the connector is bound to this port in the constructor.
   */
  private final int m_port;

  /**
   * One instance is shared by the SETI websocket servlet and the authenticator, and is exposed
   * through getClients.
   */
  private final ClientMediator m_sopasJsMediator;

  private final IAuthenticator m_authenticator;

  private final ServerConnector m_serverConnector;

  private final ServletContextHandler m_context;

  /**
   * The shared collection the context joins on construction; destroy removes the context from it
   * again.
   */
  private final HandlerCollection m_handlerCollection;

  /**
   * Keeps its own copy of the endpoint settings. The configure and discard methods keep that copy
   * in step with m_webServerSettings.
   */
  private final DADeviceWebSocketProxyCreator m_websocketCreator;

  /**
   * Factory to create the challenge provider.
   */
  private ChallengeProviderFactory m_challengeProviderFactory = new ChallengeProviderFactory();

  /**
   * Delegate used to keep the challenge provider reference valid across settings changes.
   */
  private ChallengeProviderDelegate m_challengeProviderDelegate;

  /**
   * Null while no web server endpoint is set; the crown API servlet reads it through
   * getWebServerEndpoint.
   */
  private HttpSettings m_webServerSettings;

  /**
   * Create new instance.
   *
   * @param device {@link IDADevice} instance to do device communication.
   * @param server {@link Server} instance to where the {@link ServerConnector} is attached.
   * @param port Local port.
   * @param collection {@link HandlerCollection}.
   * @param setiHandler {@link ISetiCommandHandler}.
   * @param resourceProvider Web resources to initialize {@link DefaultServlet}.
   * @param configuration {@link DeviceAdapterConfiguration}.
   */
  public DeviceAdapter(IDADevice device, Server server, int port, HandlerCollection collection,
      ISetiCommandHandler setiHandler, IResourceProvider resourceProvider,
      DeviceAdapterConfiguration configuration)
  {
    this.m_device = Objects.requireNonNull(device, "device is null");
    this.m_server = Objects.requireNonNull(server, "server is null");
    this.m_port = port;
    this.m_handlerCollection = collection;

    this.m_sopasJsMediator = new ClientMediator();
    this.m_authenticator = new Authenticator(m_sopasJsMediator, new AuthenticationTargetAdapter(device));

    this.m_serverConnector = new ServerConnector(server);
    // The connector name is the device UID in decimal. The context's virtual host "@" plus that
    // same name makes Jetty route only requests arriving on this connector to the context.
    m_serverConnector.setName(Long.toString(device.getUID().longValue()));
    m_serverConnector.setPort(port);

    try
    {
      // Binds to the loopback address only; if the lookup throws, the IPv4 loopback literal is
      // used instead.
      m_serverConnector.setHost(InetAddress.getLoopbackAddress().getHostAddress());
    }
    catch (Exception e)
    {
      LOG.log(Level.SEVERE, "Unknown host for DeviceConnector!", e);
      m_serverConnector.setHost("127.0.0.1");
    }

    // Create new challenge provider.
    IChallengeProvider l_challengeProvider = this.m_challengeProviderFactory.newChallengeProvider(m_device);

    // The JSON provider and the challenge servlet hold this delegate, not the provider itself, so
    // notifyDeviceCommunicationSettingsChanged can swap the provider without rewiring them.
    this.m_challengeProviderDelegate = new ChallengeProviderDelegate(l_challengeProvider);

    SCLJSONProvider l_sclProvider = new SCLJSONProvider(m_device, m_challengeProviderDelegate);

    // Filter shared by the servlet context and the websocket creator.
    UserAgentFilter l_filter = new UserAgentFilter();
    m_websocketCreator = new DADeviceWebSocketProxyCreator(device, l_filter);
    // Endpoint settings from the configuration are applied before any servlet exists. Without them
    // the creator answers upgrades with 503 until configureWebServerEndpoint is called.
    if (configuration.hasWebsocketEndpoint())
    {
      configureWebServerEndpoint(configuration.getWebsocketServerAddress(), configuration.getWebsocketServerPort());
    }

    SclProxyServlet sclProxyServlet = new SclProxyServlet(l_sclProvider);

    // The endpoint is passed as a method reference, so the servlet sees later configure or discard
    // calls rather than the value at construction.
    CrownApiServlet l_crownApiServlet = new CrownApiServlet(device, this::getWebServerEndpoint);

    // Evaluated on each call, so the status servlet reports the device's state at request time.
    Supplier<SetiDeviceConnectionStatus> l_connectionStatusSupplier = () ->
    {
      if (this.m_device.isOnline())
      {
        return SetiDeviceConnectionStatus.ONLINE;
      }
      else
      {
        return SetiDeviceConnectionStatus.OFFLINE;
      }
    };

    // Passing the collection as parent makes the context add itself to it; SESSIONS enables HTTP
    // sessions.
    this.m_context = new ServletContextHandler(collection, "/", ServletContextHandler.SESSIONS);
    m_context.setVirtualHosts(new String[]
    {
      "@" + Long.toString(device.getUID().longValue())
    });
    m_context.addServlet(new ServletHolder("CredentialsValidator", new CredentialsValidatorServlet(l_sclProvider)),
        "/api/checkCredentials");

    m_context.addServlet(new ServletHolder("ChallengeProvider",
        new ChallengeProviderServlet(m_challengeProviderDelegate, new DAUserLevelConverter())), "/api/getChallenge");

    m_context.addServlet(new ServletHolder("InformationProvider", new InformationProviderServlet(l_sclProvider)),
        "/api/information");
    m_context.addServlet(new ServletHolder("Proxy", sclProxyServlet), "/api/crown");
    m_context.addServlet(new ServletHolder("Proxy", sclProxyServlet), "/api/*");
    m_context.addServlet(new ServletHolder("CrownServlet", l_crownApiServlet), "/api/crown/*");
    m_context.addServlet(
        new ServletHolder("setiProtocolSupport", new SetiWebSocketServlet(setiHandler, m_sopasJsMediator)),
        "/etOnAir/*");

    // SETI device information
    m_context.addServlet(new ServletHolder("SetiInformationServlet", new SetiInformationServlet()), "/seti/et");

    // SETI device status
    m_context.addServlet(
        new ServletHolder("SetiDeviceStatusServlet", new SetiDeviceStatusServlet(l_connectionStatusSupplier)),
        "/seti/device");

    m_context.addServlet(new ServletHolder("staticResourceServlet", new DefaultServlet(resourceProvider, 
        m_websocketCreator)), "/*");
    

    // Runs for every path, but only on direct requests, not on forwards, includes or error
    // dispatches.
    m_context.addFilter(new FilterHolder(l_filter), "/*", EnumSet.of(DispatcherType.REQUEST));
    // The context is attached here but not started; start does that.
    m_context.setServer(server);
  }

  /**
   * Start device adapter instance.
   *
   * @throws Exception
   */
  public void start() throws Exception
  {
    // A failure starting the connector propagates before the context is started.
    this.m_serverConnector.start();
    this.m_context.start();
  }

  @Override
  public void destroy()
  {
    try
    {
      // Each teardown step logs its failure and continues, so the connector is still stopped and
      // removed even if the context fails to stop.
      m_context.stop();
    }
    catch (Exception exception)
    {
      LOG.log(Level.SEVERE, "Failed to stop context: " + exception.getMessage());
      LOG.log(Level.FINE, "Failed to stop context.", exception);
    }

    // Only this adapter's context and connector are detached; the shared server and collection
    // otherwise stay as they are.
    m_handlerCollection.removeHandler(m_context);
    m_context.destroy();

    try
    {
      m_serverConnector.stop();
    }
    catch (Exception exception)
    {
      LOG.log(Level.SEVERE, "Failed to stop server connector: " + exception.getMessage());
      LOG.log(Level.FINE, "Failed to stop server connector.", exception);
    }

    m_server.removeConnector(m_serverConnector);
    m_serverConnector.destroy();
  }

  @Override
  public IClientMediator getClients()
  {
    return m_sopasJsMediator;
  }

  @Override
  public IAuthenticator getAuthenticator()
  {
    return m_authenticator;
  }

  @Override
  public int getLocalPort()
  {
    return m_port;
  }

  @Override
  public void notifyDeviceCommunicationSettingsChanged(Settings oldValue, Settings newValue)
  {
    // Only the new settings matter: a provider built for them replaces the old one inside the
    // delegate that the servlets already hold.
    m_challengeProviderDelegate.set(m_challengeProviderFactory.newChallengeProvider(m_device, newValue));
  }

  @Override
  public void configureWebServerEndpoint(InetAddress address)
  {
    // Defaults to port 80.
    configureWebServerEndpoint(address, 80);
  }

  @Override
  public void configureWebServerEndpoint(InetAddress address, int port)
  {
    Objects.requireNonNull(address, "inetAddress is null");

    // A port such as 0 or 70000 throws before any field changes, so a failed call leaves the
    // previous endpoint in place.
    if ((port <= 0) || (port > 65535))
    {
      throw new IllegalArgumentException("Port must be in between 1 and 65535!");
    }

    // Both copies are set; the creator stores its copy under its own lock.
    this.m_webServerSettings = new HttpSettings(address, port);
    this.m_websocketCreator.setWebSocketEndpoint(m_webServerSettings);
  }

  @Override
  public void discardWebServerEndpoint()
  {
    // The creator is cleared first, so new upgrades get 503 at once, and then the local copy is
    // cleared.
    this.m_websocketCreator.unsetWebSocketEndpoint();
    this.m_webServerSettings = null;
  }

  /**
   * Get the currently configured web server HTTP settings.
   *
   * @return the current HTTP settings, <code>null</code> if not set.
   */
  public HttpSettings getWebServerEndpoint()
  {
    return m_webServerSettings;
  }

  /**
   * Bridges the authenticator's login and logout calls to the device.
   */
  private static class AuthenticationTargetAdapter implements IAuthenticationTarget
  {
    private final IDADevice m_device;

    public AuthenticationTargetAdapter(IDADevice device)
    {
      this.m_device = device;
    }

    @Override
    public Status login(UserLevel level, String password)
    {
      // The REST level's ordinal is converted to a device level. A null result is treated as
      // access denied without contacting the device.
      DAUserLevel l_userLevel = DAUserLevel.fromInteger(level.getOrdinal());
      try
      {
        if ((l_userLevel != null) && m_device.login(l_userLevel, password))
        {
          return Status.OK;
        }
      }
      catch (DAException e)
      {
        LOG.log(Level.FINE, "Device login failed", e);
      }

      return Status.ACCESS_DENIED;
    }

    @Override
    public Status logout()
    {
      // Reports OK whenever the device logout returns without throwing.
      m_device.logout();
      return Status.OK;

    }

  }
}
