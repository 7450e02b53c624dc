/*
 * Runs a Jetty server on its own thread and drives it through a state property (STOPPED, STARTING,
 * STARTED, STOPPING). Each change of that property recomputes the running flag and wakes threads
 * waiting on this object's monitor. start and startAsync spawn the thread, and run creates the
 * server, holds it while the state is STARTED, then stops it and sets STOPPED, which stop waits
 * for. Devicelets and device adapters get a free port from the given range and register in the
 * shared handler collection; m_server is only non-null between run creating it and shutting it
 * down.
 */
package de.galrivio.sopas.et.rest.adapter.internal;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.et.rest.adapter.api.DeviceAdapterConfiguration;
import de.galrivio.sopas.et.rest.adapter.api.IDeviceAdapter;
import de.galrivio.sopas.et.rest.adapter.api.IDevicelet;
import de.galrivio.sopas.et.rest.adapter.api.IResourceProvider;
import de.galrivio.sopas.et.rest.adapter.api.ISetiCommandHandler;
import de.galrivio.sopas.et.rest.adapter.api.IWebServer;
import de.galrivio.sopas.et.rest.adapter.api.PortRange;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.DeviceAdapter;
import de.galrivio.sopas.et.rest.adapter.internal.target.webserver.Devicelet;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.value.ChangeListener;

import org.eclipse.jetty.server.AbstractNetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.util.log.JavaUtilLog;
import org.eclipse.jetty.util.log.Log;

/**
 * Webserver implementation based on Jetty.
 */
public class WebServer implements IWebServer, Runnable
{
	private static final Logger LOG = Logger.getLogger(WebServer.class.getName());
	/**
	 * Passed as the search radius to PortRange.findUnusedPort by both factory methods.
	 */
	private static final int DEFAULT_SEARCH_RADIUS = 15;

	/**
	 * Created mutable-when-running so devicelets and adapters can add their handlers after Jetty
	 * has started; the same instance goes to each of them.
	 */
	private final HandlerCollection m_handlers = new HandlerCollection(true);
	private final ReadOnlyBooleanWrapper m_running = new ReadOnlyBooleanWrapper(false);
	private final ObjectProperty<State> m_state = new ObjectPropertyBase<State>(State.STOPPED)
	{
		@Override
		protected void invalidated()
		{
			// The running flag is set before the monitor is taken, so start's latch can count down
			// even while start holds the lock. notifyAll must be inside the synchronized block or
			// it throws IllegalMonitorStateException.
			m_running.set(State.STARTED.equals(m_state.get()));
			synchronized (WebServer.this)
			{
				WebServer.this.notifyAll();
			}
		}

		@Override
		public Object getBean()
		{
			return WebServer.this;
		}

		@Override
		public String getName()
		{
			return "state";
		}
	};

	private Thread m_thread;
	private Server m_server;

	/**
	 * Creates a new instance.
	 */
	public WebServer()
	{
		Log.setLog(new JavaUtilLog());
	}

	@Override
	synchronized public void start(long timeout, TimeUnit unit)
	{
		// A call while not STOPPED, or while an earlier thread is still remembered, does nothing
		// and returns at once.
		if (State.STOPPED.equals(m_state.get()) && m_thread == null)
		{
			CountDownLatch l_countDownlatch = new CountDownLatch(1);
			// The listener is added before startAsync, so the switch to running cannot happen
			// before anyone observes it.
			ChangeListener<Boolean> l_listener = (observable, oldValue, newValue) -> {
				if (newValue)
				{
					l_countDownlatch.countDown();
				}
			};
			m_running.addListener(l_listener);

			startAsync();

			try {
				// On timeout, STOPPING makes run treat the start as cancelled and shut down; for
				// example, 5 SECONDS logs 5000ms.
				if (!l_countDownlatch.await(timeout, unit))
				{
					LOG.log(Level.WARNING, "Failed to start webserver within "+unit.toMillis(timeout)+"ms.");
					m_state.set(State.STOPPING);
					if (m_thread != null)
					{
						m_thread.interrupt();
						m_thread = null;
					}
				}
			} catch (InterruptedException e) {
				LOG.log(Level.SEVERE, "Interrupted while waiting for Webserver to become started: "+e.getMessage());
				LOG.log(Level.FINEST, "", e);
			} finally {
				// Runs on success, timeout and interrupt alike, so no listener outlives this call.
				m_running.removeListener(l_listener);
			}
		}
	}

	@Override
	synchronized public void startAsync()
	{
		if (State.STOPPED.equals(m_state.get()) && m_thread == null)
		{
			LOG.log(Level.INFO, "Starting Webserver");
			m_state.set(State.STARTING);

			m_thread = new Thread(this, "WebServer");
			m_thread.start();
		}
	}

	@Override
	synchronized public void stop()
	{
		if (!State.STOPPED.equals(m_state.get()))
		{
			LOG.log(Level.INFO, "Stopping Webserver");
			m_state.set(State.STOPPING);
			if (m_thread != null)
			{
				try {
					// Waits at most 3000 ms in total; the loop rechecks the state because a wakeup
					// may come from another state change. timedWait releases the monitor so run
					// can notify.
					long l_deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(3000);
					long l_remaining;
					while (!State.STOPPED.equals(m_state.get()) && (l_remaining = l_deadline - System.nanoTime()) > 0)
					{
						TimeUnit.NANOSECONDS.timedWait(this, l_remaining);
					}
				} catch (InterruptedException e) {
					// Ignore
				}
				// Cleared even if the deadline passed first; startAsync still refuses until the
				// state is STOPPED.
				m_thread = null;
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		Long l_startTime;
		// Classes looked up through the thread context class loader then resolve against this
		// class's loader.
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		try {
			l_startTime = System.nanoTime();
			m_server = new Server();
			m_server.setHandler(m_handlers);
			m_server.start();
			// Wait for server to start
			while (m_server.isStarting() && State.STARTING.equals(m_state.get())
					&& TimeUnit.SECONDS.convert(System.nanoTime() - l_startTime, TimeUnit.NANOSECONDS) < 60)
			{
				// Polls every 25 ms while Jetty is still starting, the state is still STARTING and
				// less than 60 seconds have passed.
				Thread.sleep(25);
			}
			// Any other state means start timed out or stop was called; returning still runs the
			// finally block.
			if (State.STARTING.equals(m_state.get()))
			{
				m_state.set(State.STARTED);
				LOG.log(Level.INFO, "Server started. Starting the webserver took "+TimeUnit.MILLISECONDS.convert(System.nanoTime() - l_startTime, TimeUnit.NANOSECONDS)+"ms!");
			}
			else
			{
				LOG.log(Level.INFO, "WebServer start has been cancelled. Shutting down the webserver!");
				return;
			}

			while (isRunning())
			{
				synchronized (this) {
					try {
						// Rechecked under the lock so a notify sent before this thread got the
						// monitor does not leave it waiting forever.
						if (isRunning())
						{
							this.wait();
						}
					} catch (InterruptedException e) {
						// Ignore
					}
				}
			}
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Error while starting the webserver: "+e.getMessage());
			LOG.log(Level.FINE, "Error while starting the webserver!", e);
		} finally {
			if (m_server != null)
			{
				LOG.log(Level.INFO, "Shutting down webserver!");
				try {
					m_server.stop();
					m_server.destroy();
				} catch (Exception e) {
					LOG.log(Level.SEVERE, "Failed to stop server: "+e.getMessage());
					LOG.log(Level.FINE, "Failed to stop server!", e);
				}
				m_server = null;
			}
			// Always reached, so STOPPED is set even after a failed start and stop's wait ends.
			m_state.set(State.STOPPED);
		}
	}

	@Override
	public boolean isRunning()
	{
		return m_running.get();
	}

	public ReadOnlyBooleanProperty runningProperty()
	{
		return m_running.getReadOnlyProperty();
	}

	@Override
	public IDevicelet createDevicelet(long uid, PortRange portRange, ISetiCommandHandler setiHandler) throws Exception
	{
		Objects.requireNonNull(portRange, "portRange is null");
		Objects.requireNonNull(setiHandler, "setiHandler is null");

		// Ports already bound by this server's connectors are passed in so the range search skips
		// them.
		int l_port = portRange.findUnusedPort(DEFAULT_SEARCH_RADIUS, getPortsInUse());
		LOG.log(Level.FINE, "Found unused port "+l_port+". Starting devicelet.");

		Devicelet l_devicelet = new Devicelet(uid, m_server, l_port, m_handlers, setiHandler);
		l_devicelet.start();

		LOG.log(Level.INFO, "Deviclet for "+uid+" successfully started on port "+l_port);
		return l_devicelet;
	}

	@Override
	public IDeviceAdapter createDeviceAdapter(IDADevice device, PortRange portRange, ISetiCommandHandler handler, IResourceProvider resourceProvider,
			DeviceAdapterConfiguration adapterConfiguration) throws Exception
	{
		Objects.requireNonNull(device, "device is null");
		Objects.requireNonNull(portRange, "portRange is null");
		Objects.requireNonNull(handler, "handler is null");
		Objects.requireNonNull(resourceProvider, "resourceProvider is null");

		int l_port = portRange.findUnusedPort(DEFAULT_SEARCH_RADIUS, getPortsInUse());
		LOG.log(Level.FINE, "Found unused port "+l_port+". Starting adapter.");

		// A null configuration is replaced by one built from a fresh default Builder.
		DeviceAdapter l_deviceAdapter = new DeviceAdapter(device, m_server, l_port, m_handlers, handler,
				resourceProvider, Optional.ofNullable(adapterConfiguration).orElseGet((new DeviceAdapterConfiguration.Builder())::build));
		l_deviceAdapter.start();

		LOG.log(Level.INFO, "Adapter for "+device.getUID()+" successfully started on port "+l_port);
		return l_deviceAdapter;
	}

	/**
	 * Returns the used ports.
	 * @return The {@link Set} containing the used ports.
	 */
	private Set<Integer> getPortsInUse()
	{
		// Only network connectors have a local port, so other connector kinds are filtered out
		// before mapping.
		return Stream.of(m_server.getConnectors())
				.filter(c -> c instanceof AbstractNetworkConnector)
				.map(c -> ((AbstractNetworkConnector)c).getLocalPort())
				.collect(Collectors.toSet());
	}

	/**
	 * Defines the current server state.
	 */
	private enum State
	{
		/** Server is stopped. */
		STOPPED,
		/** Server is starting but not yet started. */
		STARTING,
		/** Server is started. */
		STARTED,
		/** Server is in the process of stopping. */
		STOPPING
	}
}
