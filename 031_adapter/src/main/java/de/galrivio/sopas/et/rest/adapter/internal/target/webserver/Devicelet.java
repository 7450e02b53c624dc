/*
 * Local Jetty endpoint for one device. It adds a loopback connector named after the uid, and three
 * context handlers bound to that connector through an "@uid" virtual host: a websocket handler,
 * two SETI status servlets, and a catch-all offline servlet. setSettings creates the target
 * handler. goOnline starts it and stops the offline servlet so that the target can serve requests.
 * goOffline reverses both steps. Connection events reach the connected JavaScript clients through
 * an inner observer, registered in the constructor, that shows and hides the loading and
 * connection-lost windows.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.webserver;

import de.galrivio.sopas.et.rest.adapter.api.IAuthenticator;
import de.galrivio.sopas.et.rest.adapter.api.IClientMediator;
import de.galrivio.sopas.et.rest.adapter.api.IDevicelet;
import de.galrivio.sopas.et.rest.adapter.api.ISetiCommandHandler;
import de.galrivio.sopas.et.rest.adapter.api.ITarget;
import de.galrivio.sopas.et.rest.adapter.api.ITargetConnectionObserver;
import de.galrivio.sopas.et.rest.adapter.internal.HttpSettings;
import de.galrivio.sopas.et.rest.adapter.internal.auth.Authenticator;
import de.galrivio.sopas.et.rest.adapter.internal.filter.UserAgentFilter;
import de.galrivio.sopas.et.rest.adapter.internal.seti.ClientMediator;
import de.galrivio.sopas.et.rest.adapter.internal.seti.SetiDeviceConnectionStatus;
import de.galrivio.sopas.et.rest.adapter.internal.seti.SetiDeviceStatusServlet;
import de.galrivio.sopas.et.rest.adapter.internal.seti.SetiInformationServlet;
import de.galrivio.sopas.et.rest.adapter.internal.seti.SetiWebSocketHandler;

import java.net.InetAddress;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class Devicelet implements IDevicelet
{

    private final static Logger LOG = Logger.getLogger(Devicelet.class.getName());

    private final Server m_server;
    private final HandlerCollection m_collection;

    private final ClientMediator m_sopasJsMediator;
    private final Authenticator m_authenticator;

    private final String[] m_virtualHosts;

    private final ContextHandler m_sopasEtWebsocketHandler;

    private final ServletContextHandler m_setiContextHandler;

    private final OfflineHttpServlet m_offlineHttpServlet;
    private final ServletContextHandler m_offlineCtxHandler;

    private ITarget m_target;
    private TargetHandler m_targetHandler;

    private final ServerConnector m_serverConnector;

    /**
     * Synchronized because observers may be added or removed while the target handler reads the
     * set; the same set instance goes to each WebserverTargetHandler.
     */
    private final Set<ITargetConnectionObserver> m_observer = Collections
            .synchronizedSet(new HashSet<>());

    public Devicelet(long uid, Server server, int port, HandlerCollection collection,
                     ISetiCommandHandler setiHandler)
    {
        m_server = server;
        m_collection = collection;

        m_sopasJsMediator = new ClientMediator();
        // The first observer mirrors connection state to the JS clients; it is registered before
        // any target handler exists.
        m_observer.add(new TargetConnectionObserver(m_sopasJsMediator));

        m_authenticator = new Authenticator(m_sopasJsMediator);

        m_virtualHosts = new String[]
        { new StringBuilder("@").append(Long.toString(uid)).toString() };

        m_serverConnector = new ServerConnector(server);
        m_serverConnector.setName(Long.toString(uid));
        m_serverConnector.setPort(port);
        try
        {
            // Binds only to the loopback interface; if the lookup throws, the literal IPv4
            // loopback address is used instead.
            m_serverConnector.setHost(InetAddress.getLoopbackAddress().getHostAddress());
        }
        catch (Exception e1)
        {
            LOG.log(Level.SEVERE, "Unknown host for DeviceConnector!", e1);
            m_serverConnector.setHost("127.0.0.1");
        }

        // Each handler joins the shared collection but must still be started by start() before it
        // serves requests.
        m_sopasEtWebsocketHandler = new ContextHandler(m_collection, "/etOnAir/*");
        m_sopasEtWebsocketHandler.setVirtualHosts(m_virtualHosts);
        m_sopasEtWebsocketHandler.setHandler(new SetiWebSocketHandler(setiHandler, m_sopasJsMediator));
        m_sopasEtWebsocketHandler.setServer(server);

        m_setiContextHandler = new ServletContextHandler(m_collection, "/seti/*");
        m_setiContextHandler.setVirtualHosts(m_virtualHosts);
        m_setiContextHandler.addServlet(new ServletHolder("SetiInformationServlet",
                new SetiInformationServlet()), "/et");

        // Evaluated on each status request, so the servlet always reports the current online
        // state, not the state at construction.
        Supplier<SetiDeviceConnectionStatus> l_connectionStatusSupplier = () -> isOnline()
                ? SetiDeviceConnectionStatus.ONLINE : SetiDeviceConnectionStatus.OFFLINE;

        m_setiContextHandler.addServlet(new ServletHolder("SetiDeviceStatusServlet",
                new SetiDeviceStatusServlet(l_connectionStatusSupplier)), "/device");
        m_setiContextHandler.setServer(server);

        // Catch-all context, active only while offline; goOnline stops it so that requests can
        // reach the target's handlers.
        m_offlineCtxHandler = new ServletContextHandler(m_collection, "/*", ServletContextHandler.SESSIONS);
        m_offlineCtxHandler.setVirtualHosts(m_virtualHosts);
        m_offlineHttpServlet = new OfflineHttpServlet();

        m_offlineCtxHandler.addServlet(new ServletHolder("OfflineHttpServlet",m_offlineHttpServlet), "/*");
        m_offlineCtxHandler.setServer(server);
        m_offlineCtxHandler.addFilter(UserAgentFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
    }

    /**
     * A connector failure propagates to the caller; a handler failure is only logged, so the
     * remaining handlers still start.
     */
    public void start() throws Exception
    {
        m_serverConnector.start();

        start(m_sopasEtWebsocketHandler);
        start(m_setiContextHandler);
        start(m_offlineCtxHandler);
    }

    private void start(ContextHandler handler)
    {
        try
        {
            handler.start();
        }
        catch (Exception e)
        {
            LOG.log(Level.SEVERE,
                    new StringBuilder("Failed to start context-handler: ")
                            .append(e.getMessage()).toString());
            LOG.log(Level.FINE, "", e);
        }
    }

    /**
     * Stops handlers in the reverse order of start; the connector stays up until destroy.
     */
    public void stop()
    {
        stop(m_offlineCtxHandler);
        stop(m_setiContextHandler);
        stop(m_sopasEtWebsocketHandler);
    }

    private void stop(ContextHandler handler)
    {
        try
        {
            handler.stop();
        }
        catch (Exception e)
        {
            LOG.log(Level.SEVERE,
                    new StringBuilder("Failed to stop context-handler: ")
                            .append(e.getMessage()).toString());
            LOG.log(Level.FINE, "", e);
        }
    }

    @Override
    public void setSettings(InetAddress ip, int port)
    {
        // Each call replaces the target handler and fails with IllegalStateException while online.
        setTargetHandler(new WebserverTargetHandler(m_observer, new HttpSettings(ip, port)));
    }

    @Override
    public void goOnline() throws Exception
    {
        // setSettings must come first; without a target handler there is nothing to start.
        if (m_targetHandler == null)
        {
            throw new IllegalStateException(
                    "Can't goOnline with Devicelet! No settings configured!");
        }
        else if (!m_targetHandler.isRunning())
        {
            // The target becomes visible to isOnline here; the offline servlet stops and the
            // authenticator is pointed at the target afterwards.
            m_target = m_targetHandler.start(m_server, m_collection, m_virtualHosts);
            stop(m_offlineCtxHandler);
            m_authenticator.setTarget(m_target);
        }
        else
        {
            LOG.log(Level.WARNING,
                    "Tried to goOnline with devicelet but devicelet already running!");
        }
    }

    @Override
    public void goOffline()
    {
        // Does nothing when there are no settings or the target is not running, so repeated calls
        // are harmless.
        if (m_targetHandler != null && m_targetHandler.isRunning())
        {
            m_targetHandler.stop(m_server, m_collection);
            m_authenticator.clearTarget();
            m_target = null;
            // Restarting the offline context makes the catch-all servlet answer again once the
            // target's handlers are gone.
            start(m_offlineCtxHandler);
        }
    }

    @Override
    public void clearSettings()
    {
        setTargetHandler(null);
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
        return m_serverConnector.getPort();
    }

    @Override
    public ITarget getTarget()
    {
        return m_target;
    }

    @Override
    public boolean isOnline()
    {
        // Online means a target was returned by goOnline and not yet cleared by goOffline.
        if (m_target != null)
        {
            return true;
        }
        return false;
    }

    public void setTargetHandler(TargetHandler handler)
    {
        // Settings can change only while offline; callers must call goOffline first.
        if (m_targetHandler != null && m_targetHandler.isRunning())
        {
            throw new IllegalStateException("Cannot change settings while online!");
        }
        m_targetHandler = handler;
        // Lets the offline servlet know whether settings exist: true after setSettings, false
        // after clearSettings.
        m_offlineHttpServlet.setCommunicationSet(handler != null);
    }

    @Override
    public void destroy()
    {
        // The order matters: going offline first lets clearSettings pass its running check and
        // stop the target before the local handlers go.
        goOffline();
        clearSettings();
        stop();

        m_observer.clear();

        // Handlers are removed from the shared collection before being destroyed, so the server no
        // longer routes to them.
        m_collection.removeHandler(m_offlineCtxHandler);
        m_offlineCtxHandler.destroy();

        m_collection.removeHandler(m_sopasEtWebsocketHandler);
        m_sopasEtWebsocketHandler.destroy();

        try
        {
            m_serverConnector.stop();
        }
        catch (Exception e)
        {
            LOG.log(Level.SEVERE,
                    new StringBuilder("Failed to stop server connector: ").append(e.getMessage())
                            .toString());

            LOG.log(Level.FINE, "Failed to stop server connector.", e);
        }

        // The connector is removed from the server only after it has stopped, then released.
        m_server.removeConnector(m_serverConnector);

        m_serverConnector.destroy();
    }

    @Override
    public boolean addTargetConnectionObserver(ITargetConnectionObserver observer)
    {
        return m_observer.add(observer);
    }

    @Override
    public boolean removeTargetConnectionObserver(ITargetConnectionObserver observer)
    {
        return m_observer.remove(observer);
    }

    /**
     * Translates connection events into client UI calls; the flag makes sure each loss opens the
     * loading window once and that each close call matches an open call.
     */
    private class TargetConnectionObserver implements ITargetConnectionObserver
    {
        private final IClientMediator m_clients;
        private boolean m_showingLoadingWindow = false;

        public TargetConnectionObserver(IClientMediator clients)
        {
            m_clients = clients;
        }

        @Override
        public synchronized void onConnectionOpen()
        {
            hideLoadingWindow();
            m_clients.hideConnectionLost();
        }

        @Override
        public synchronized void onConnectionLost()
        {
            // Repeated loss events while the window is shown send nothing more to the clients.
            if (!m_showingLoadingWindow)
            {
                m_clients.showLoadingWindow();
                m_showingLoadingWindow = true;
            }
        }

        @Override
        public synchronized void onReconnect()
        {
            hideLoadingWindow();
        }

        @Override
        public synchronized void onConnectionClosed()
        {
            m_clients.showConnectionLost();
        }

        /**
         * Hides only when this observer opened the window; open and reconnect both use it, so
         * neither sends a hide that has no matching show.
         */
        private synchronized void hideLoadingWindow()
        {
            if (m_showingLoadingWindow)
            {
                m_clients.hideLoadingWindow();
                m_showingLoadingWindow = false;
            }
        }
    }

}
