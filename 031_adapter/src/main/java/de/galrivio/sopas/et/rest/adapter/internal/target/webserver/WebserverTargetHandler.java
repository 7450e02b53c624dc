package de.galrivio.sopas.et.rest.adapter.internal.target.webserver;

import de.galrivio.sopas.et.rest.adapter.api.ITarget;
import de.galrivio.sopas.et.rest.adapter.api.ITargetConnectionObserver;
import de.galrivio.sopas.et.rest.adapter.internal.HttpSettings;
import de.galrivio.sopas.et.rest.adapter.internal.filter.UserAgentFilter;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Target handler specific for WebServer target
 *
 */
public class WebserverTargetHandler extends TargetHandler
{
   private static final Logger LOG = Logger.getLogger(WebserverTargetHandler.class.getName());

   private final HttpSettings m_settings;

   /**
    * Non-null only while running; stop relies on this to stop, remove and destroy the context.
    */
   private ServletContextHandler m_onlineCtxHandler;
   private RestAdapter m_target;
   private boolean m_running;

   private HttpConnectionObserver m_httpConnectionObserver;

   /**
    * Constructor.
    *
    * @param observer register instances
    * @param settings the settings define behaviour of the jetty webserver
    */
   public WebserverTargetHandler(Collection<ITargetConnectionObserver> observer, HttpSettings settings)
   {
      super(observer);
      m_settings = Objects.requireNonNull(settings, "settings must not be null");
   }

   /**
    * When already running, returns the existing adapter without building a new context. If any
    * step throws before the flag is set, m_running stays false and the exception reaches the
    * caller.
    */
   @Override
   public ITarget start(Server server, HandlerCollection collection, String[] virtualHosts) throws Exception
   {
      if (!this.isRunning())
      {
         m_target = RestAdapter.newRestAdapter(m_settings);

         // Creates a servlet context with specified path and default sessions
         m_onlineCtxHandler = new ServletContextHandler(collection, "/*", ServletContextHandler.SESSIONS);
         m_onlineCtxHandler.setVirtualHosts(virtualHosts);
         m_onlineCtxHandler.addServlet(new ServletHolder("Proxy", new HttpProxyServlet(m_settings)), "/*");
         m_onlineCtxHandler.setServer(server);

         // add filter
         m_onlineCtxHandler.addFilter(UserAgentFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
         // The servlet and filter are registered before start so the context serves them from its
         // first request. The filter applies only to directly dispatched requests, not to forwards
         // or includes.
         m_onlineCtxHandler.start();

         // start the observer
         m_httpConnectionObserver = new HttpConnectionObserver(m_target, this.getObserverUnmodifiable());
         m_httpConnectionObserver.start();

         // call observers (assuming that connection is always OK)
         getObserverUnmodifiable().forEach(observer -> observer.onConnectionOpen());

         // Set last, after observers have been told the connection is open.
         m_running = true;
      }
      return m_target;
   }

   @Override
   public void stop(Server server, HandlerCollection collection)
   {
      // Observers hear of closure before the context is torn down, mirroring start, where they are
      // told only after it is up.
      if (isRunning())
      {
         // call observers (assuming that connection is closed without any exception)
         getObserverUnmodifiable().forEach(observer -> observer.onConnectionClosed());

         m_target = null;

         m_httpConnectionObserver.interrupt();
         m_httpConnectionObserver = null;

         // A failure to stop the context is only logged, so the handler is still removed,
         // destroyed and marked as stopped.
         try
         {
            m_onlineCtxHandler.stop();
         }
         catch (Exception e)
         {
            LOG.log(Level.SEVERE, "Failed to stop online-context handler: " + e.getMessage());
            LOG.log(Level.FINE, "", e);
         }

         collection.removeHandler(m_onlineCtxHandler);
         m_onlineCtxHandler.destroy();
         m_onlineCtxHandler = null;
         m_running = false;
      }
   }

   @Override
   public boolean isRunning()
   {
      return m_running;
   }
}
