/*
 * Holds refresh jobs keyed by name and runs them while the controller is started. Instruction
 * changes arrive through the inner listener. It stops and replaces any job with the same name: a
 * CyclicJob on the shared timer, a VariableEventJob for EVENT, or an EventJob for events. The new
 * job starts at once if the controller is running. registerEvent and unregisterEvent switch an
 * event on the device with a set-event-state transaction and keep a map from event identifiers to
 * consumers. One EventWorker per device starts with the first registration and is joined after
 * that device's last event is removed.
 */
package de.galrivio.sopas.scl.internal.refresh;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ITransaction;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default controller and listener implementation.
 */
public class RefreshController implements IRefreshController {

	private final static Logger LOG = Logger.getLogger(RefreshController.class.getName());

	/**
	 * Used as the transaction timeout when the context has no timeout provider, and otherwise
	 * handed to the provider as its default.
	 */
	private static final int DEFAULT_REGISTER_EVENT_TIMEOUT = 2000;

	/**
	 * A single boolean type, used both to send the requested state and to read back the device's
	 * answer.
	 */
	public static final IBasicTypeType SET_EVENT_STATE_TYPE = new BasicTypeType.Builder(new BooleanType.Builder().build()).build();

	private final RefreshInstructionListener m_refreshInstructionListener;

	private final IDeviceContext m_context;

	/**
	 * Guarded by its own monitor. A second registration under the same identifier replaces the
	 * first consumer.
	 */
	private final HashMap<ItemIdentifier, IRefreshConsumer> m_registeredEvents;

	/**
	 * Variables and events share this one map, so a variable and an event with the same name
	 * replace each other's job.
	 */
	private final HashMap<String, RefreshJob> m_jobs;

	/**
	 * Changed under its own lock in startEventWorker and stopEventWorker, and read under the
	 * m_registeredEvents lock.
	 */
	private final Map<IDADevice, EventWorker> m_eventWorkers;

	private final ITimer m_timer;

	private boolean m_running;

	/**
	 * Creates a new {@link RefreshController}.
	 * 
	 * @param context
	 */
	public RefreshController(final IDeviceContext context) {
		this(context, new EcoTimer("Refresh Timer"));
	}

	RefreshController(final IDeviceContext context, final ITimer timer) {
		m_refreshInstructionListener = new RefreshInstructionListener();
		m_registeredEvents = new HashMap<ItemIdentifier, IRefreshConsumer>();
		m_timer = timer;
		m_context = context;
		m_jobs = new HashMap<String, RefreshJob>();
		m_eventWorkers = new HashMap<IDADevice, EventWorker>();
		m_running = false;
	}

	public void start() throws DAException {
		if (LOG.isLoggable(Level.FINE)) {
			LOG.log(Level.FINE, "Starting RefreshController");
		}
		// Jobs added while stopped are only stored, so they are started here. A second start call
		// does nothing.
		if (!isRunning()) {
			for (final RefreshJob l_job : m_jobs.values()) {
				l_job.start();
			}
			m_running = true;
		} else {
			// noop, already running

		}
	}

	public void stop() throws DAException {
		if (isRunning()) {
			m_running = false;
			for (final RefreshJob l_job : m_jobs.values()) {
				l_job.stop();
			}
		} else {
			// noop, already stopped
		}

		if (LOG.isLoggable(Level.FINE)) {
			LOG.log(Level.FINE, "Stopped RefreshController");
		}
	}

	public IDARefreshInstructionListener getRefreshInstructionListener() {
		return m_refreshInstructionListener;
	}

	public void registerEvent(final IDACidItem item, final IRefreshConsumer consumer) throws DAException {
		final ItemIdentifier l_eventIdentifier = consumer.getEventIdentifier();
		// The device is switched on before the consumer is stored. If setEventState throws,
		// nothing is registered and no worker is started.
		setEventState(consumer.getDevice(), item, l_eventIdentifier, true);
		synchronized (m_registeredEvents) {
			if (m_eventWorkers.get(consumer.getDevice()) == null) {
				startEventWorker(consumer.getDevice());
			}
			m_registeredEvents.put(l_eventIdentifier, consumer);
		}
	}

	public void unregisterEvent(final IDACidItem item, final IRefreshConsumer consumer) throws DAException {
		final ItemIdentifier l_eventIdentifier = consumer.getEventIdentifier();
		try {
			setEventState(consumer.getDevice(), item, l_eventIdentifier, false);
		} finally {
			final boolean l_stopWorker;
			synchronized (m_registeredEvents) {
				m_registeredEvents.remove(l_eventIdentifier);
				// Stops a device's worker only once no event of that device is registered.
				l_stopWorker = m_eventWorkers.get(consumer.getDevice()) != null && !hasEventsFor(consumer.getDevice());
			}
			// the worker is joined outside the lock, it needs the lock for lookups
			if (l_stopWorker) {
				stopEventWorker(consumer.getDevice());
			}
		}
	}

	public IRefreshConsumer lookup(final ItemIdentifier identifier) {
		synchronized (m_registeredEvents) {
			for (final Map.Entry<ItemIdentifier, IRefreshConsumer> l_entry : m_registeredEvents.entrySet()) {
				// Uses ItemIdentifier.matches instead of a key lookup, so the first matching entry
				// in HashMap iteration order wins.
				if (l_entry.getKey().matches(identifier)) {
					return l_entry.getValue();
				}
			}
			return null;
		}
	}

	/**
	 * The caller must hold the m_registeredEvents lock.
	 */
	private boolean hasEventsFor(final IDADevice device) {
		for (final IRefreshConsumer l_consumer : m_registeredEvents.values()) {
			if (device.equals(l_consumer.getDevice())) {
				return true;
			}
		}
		return false;
	}

	private void startEventWorker(final IDADevice device) {
		synchronized (m_eventWorkers) {
			// The worker uses the controller's context; the device serves only as the map key.
			final EventWorker l_eventWorker = new EventWorker(m_context, this);
			l_eventWorker.start();
			m_eventWorkers.put(device, l_eventWorker);
		}
	}

	private void stopEventWorker(final IDADevice device) {
		synchronized (m_eventWorkers) {
			try {
				final EventWorker l_eventWorker = m_eventWorkers.get(device);
				l_eventWorker.interrupt();
				// interrupt sets the worker's stop flag, and join waits until its current
				// transaction returns. If this thread is interrupted while waiting, its status is
				// restored and the entry is still removed.
				l_eventWorker.join();
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				m_eventWorkers.remove(device);
			}
		}
	}

	/**
	 * Each pass serializes the requested boolean and executes the transaction with the chosen
	 * timeout. It then reads the answer back into the same node and compares it. A mismatch or
	 * serializer error becomes l_ex, while invalid results throw at once. The device's
	 * ConnectionObserver, if present, decides: PASS returns, RETRY loops again, THROW throws l_ex.
	 * For example, enabling an event that the device answers with false gives a
	 * DAConnectionException, and RETRY then sends another transaction.
	 */
	private void setEventState(final IDADevice device, final IDACidItem cidItem, final ItemIdentifier eventIdentifier, final boolean enabled) throws DAException {
		int l_timeout;
		final ByteBuffer l_buf = new ByteBuffer();
		final IDANode l_node = m_context.getNodeFactory().createNode(SET_EVENT_STATE_TYPE);

		DAException l_ex;
		while (true) {
			l_ex = null;
			// The buffer and node are reused across attempts, so both are reset on every pass.
			l_buf.reset();
			l_node.setBoolean(enabled);

			try {
				m_context.getSerializer().serialize(l_node, l_buf, SET_EVENT_STATE_TYPE);
				if (m_context.getTimeoutProvider() != null) {
					l_timeout = m_context.getTimeoutProvider().getSetEventStateTimeout(device, eventIdentifier.getName(), DEFAULT_REGISTER_EVENT_TIMEOUT);
				} else {
					l_timeout = DEFAULT_REGISTER_EVENT_TIMEOUT;
				}
				final ITransaction l_transaction = m_context.getTransactionPool().getSetEventStateTransaction(new ItemIdentifier[] { eventIdentifier }, l_buf, l_timeout);
				final List<? extends TransactionResult> l_results = l_transaction.execute();
				if (Util.isValid(l_results, 1)) {
					l_buf.reset();
					final RegularResult l_regularResult = (RegularResult) l_results.get(0);
					l_regularResult.getDataInto(l_buf);
					m_context.getSerializer().deserialize(l_buf, l_node, SET_EVENT_STATE_TYPE);
					if (l_node.getBoolean() != enabled) {
						l_ex = new DAConnectionException("Change event state failed");
					}
				} else {
					throw Util.buildException(l_results);
				}
			} catch (final SerializerException e) {
				l_ex = new DAInvalidTypeException(e);
			}

			// The device must be an AbstractDeviceImpl. Its own context, not m_context, supplies
			// the observer and hub address.
			final IDeviceContext l_context = ((AbstractDeviceImpl) device).getContext();
			final ConnectionObserver l_observer = l_context.getConnectionObserver();
			if (l_observer != null) {
				switch (l_observer.reportRegisterEvent(Util.fromHubAddress(l_context.getHubAddress()), cidItem, enabled, l_ex)) {
				case PASS:
					return;
				case RETRY:
					// This break leaves only the switch, so the while loop makes another attempt.
					break;
				case THROW:
					throw l_ex;
				}
			} else {
				if (l_ex != null) {
					throw l_ex;
				} else {
					// This break leaves the while loop, so the call succeeds.
					break;
				}
			}
		}
	}

	private boolean isRunning() {
		return m_running;
	}

	private final class RefreshInstructionListener implements IDARefreshInstructionListener {

		public void currentRefreshInstructionChanged(final IDAVariable variable, final DARefreshInstruction instruction) {
			final String l_name = variable.getName();

			try {
				// The old job is removed before stopping it. If stop throws, the catch below is
				// reached and no new job is created.
				final RefreshJob l_oldJob = m_jobs.remove(l_name);
				if (l_oldJob != null && l_oldJob.isRunning()) {
					l_oldJob.stop();
				}

				// A null instruction only removes the job.
				if (instruction != null) {
					final RefreshJob l_newJob;
					if (instruction == DARefreshInstruction.EVENT) {
						// The variable itself must implement IRefreshConsumer, or the cast throws
						// ClassCastException.
						l_newJob = new VariableEventJob(variable, (IRefreshConsumer) variable, RefreshController.this);
					} else {
						l_newJob = new CyclicJob(m_context, variable, (IRefreshConsumer) variable, instruction, m_timer);

					}
					m_jobs.put(l_name, l_newJob);
					if (isRunning()) {
						l_newJob.start();
					}
				}
			} catch (final DAException e) {
				LOG.log(Level.WARNING, e.toString());
			}
		}

		public void currentRefreshInstructionChanged(final IDAEvent event, final DARefreshInstruction instruction) {
			try {
				final RefreshJob l_oldJob;
				l_oldJob = m_jobs.remove(event.getName());
				if (l_oldJob != null && l_oldJob.isRunning()) {
					l_oldJob.stop();
				}

				if (instruction != null) {
					// Any non-null instruction gives an event an EventJob.
					final RefreshJob newJob = new EventJob(event, (IRefreshConsumer) event, RefreshController.this);
					m_jobs.put(event.getName(), newJob);
					if (isRunning()) {
						newJob.start();
					}
				}
			} catch (final DAException e) {
				LOG.log(Level.SEVERE, e.toString());
			}
		}

	}
}
