/*
 * Records the refresh instruction each model variable wants and the listeners for model events,
 * and applies them to an SCL device while one is wired. initialize registers this object with the
 * refreshables, which then report instruction changes through the two
 * currentRefreshInstructionChanged callbacks. wire copies the recorded state onto a device, unwire
 * takes it off again, and terminate drops everything. Device value changes and events are handed
 * to the device model executor rather than applied directly. suspendCyclicJobs and
 * resumeCyclicJobs take non-EVENT instructions off the device and put them back, and the suspended
 * flag also decides what wire and unwire touch.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;
import de.galrivio.sopas.devices.legacy.ETVersion;
import de.galrivio.sopas.devices.legacy.LegacyHelper;
import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreEvent;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.model.api.IRefreshable;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.NodeFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SclRefreshManager implements ISclRefreshManager, IDARefreshInstructionListener {
	private static final Logger LOG = Logger.getLogger(SclRefreshManager.class.getName());

	private ICoreDevice m_coreDevice;
	/**
	 * Keyed by the SCL device variable the listener was added to, so unwire can remove each
	 * listener without a name lookup.
	 */
	private final Map<IDAVariable, DAVariableListener> m_varListeners = new HashMap<IDAVariable, DAVariableListener>();
	/**
	 * Keyed by the variable reported to currentRefreshInstructionChanged; its name finds the
	 * matching SCL variable. The map is updated even while unwired or suspended, so it holds the
	 * latest wanted instruction.
	 */
	private final Map<IDAVariable, DARefreshInstruction> m_varRI = new HashMap<IDAVariable, DARefreshInstruction>();
	/**
	 * Filled by the event callback for EVENT instructions. wire and unwire add and remove these
	 * listeners on the device events of the same name.
	 */
	private final Map<IDAEvent, DAEventListener> m_eventListeners = new HashMap<IDAEvent, DAEventListener>();

	private final INodeFactory m_nodeFactory = new NodeFactory();
	private final Ident m_ident;
	private final DeviceModelExecutor m_deviceModelExecutor;
	private Collection<IRefreshable> m_refreshables;
	/**
	 * Non-null only between wire and unwire. Instruction changes reach the device immediately only
	 * while this is set.
	 */
	private IDADevice m_sclDevice;
	/**
	 * While true, only EVENT instructions are on the device; the other instructions stay recorded
	 * in m_varRI.
	 */
	private boolean m_isSuspended = false;

	public SclRefreshManager(ICoreDevice coreDevice) {
		m_coreDevice = coreDevice;
		m_ident = coreDevice.getIdent();
		m_deviceModelExecutor = coreDevice.getDeviceModelExecutor();
	}

	/**
	 * @return return map of variable refresh instructions.
	 */
	Map<IDAVariable, DARefreshInstruction> getVarRefreshInstructions() {
		// Returns the live map, so any change made through it affects what wire, suspend and
		// resume later apply.
		return m_varRI;
	}

	/**
	 * Initialize refresh manager with refreshables
	 */
	public synchronized void initialize(Collection<IRefreshable> refreshables) {
		// The collection is copied, so later changes to the caller's collection do not change
		// which refreshables terminate deregisters from.
		m_refreshables = new ArrayList<IRefreshable>(refreshables);
		Iterator<IRefreshable> l_iterator = m_refreshables.iterator();
		while (l_iterator.hasNext()) {
			l_iterator.next().addRefreshableListener(this);
		}
	}

	/**
	 * Terminate refresh manager (this removes RI listeners)
	 */
	public synchronized void terminate() {
		// remove all RI listeners
		Iterator<IRefreshable> l_iterator = m_refreshables.iterator();
		// Requires a prior initialize, because m_refreshables is iterated here without a null
		// check; after this method it is null again.
		while (l_iterator.hasNext()) {
			l_iterator.next().removeRefreshableListener(this);
		}

		m_refreshables.clear();
		m_refreshables = null;

		// Clears only local bookkeeping. Instructions and listeners already placed on a device are
		// taken off by unwire, not here.
		m_varListeners.clear();
		m_varRI.clear();
		m_eventListeners.clear();

		m_coreDevice = null;
	}

	/**
	 * Wire device: add all RIs and EVENTs(in case of device disconnect) to
	 * variable/events
	 * 
	 * @param sclDevice
	 *            SCL device to add RIs to
	 * @throws DAInvalidTypeException
	 */
	public synchronized void wire(IDADevice sclDevice) throws DAInvalidTypeException {
		// Register listeners and refresh instructions
		for (final IRefreshable l_refreshable : m_refreshables) {
			// handle only variables
			if (l_refreshable == null || !(l_refreshable instanceof ICoreVariable)) {
				// Only ICoreVariable refreshables get a value listener; null entries are skipped
				// too.
				continue;
			}

			final ICoreVariable l_coreVariable = (ICoreVariable) l_refreshable;
			IDAVariable l_sclVariable = sclDevice.getVariable(l_coreVariable.getName());
			if (l_sclVariable == null) {
				LOG.warning("The variable " + l_coreVariable.getName()
						+ " does not exist (anymore). This could be an expected behaviour during upgrading the firmware. Will skip..");
				continue;
			}

			// register event listener for refresh
			DAVariableListener l_listener = new DAVariableListener() {
				// The update is queued on the executor, and its timestamp is taken when the
				// executor runs the task, not when the change arrived.
				public void valueChanged(IDAVariable source, final IDANode value) {
					m_deviceModelExecutor.invokeLater(new Callable<Void>() {
						public Void call() throws Exception {
							// The device node passes through makeModifiable before it is stored in
							// the model variable.
							l_coreVariable.setValue(m_nodeFactory.makeModifiable(value), System.currentTimeMillis());
							return null;
						}
					});
				}
			};
			l_sclVariable.addVariableListener(l_listener);
			m_varListeners.put(l_sclVariable, l_listener);
		}

		// While suspended, only EVENT instructions from m_varRI are added to the device.
		// register refresh instructions
		for (Entry<IDAVariable, DARefreshInstruction> l_entry : m_varRI.entrySet()) {
			// Example: with A mapped to EVENT and B to a cyclic instruction while suspended, only
			// A's instruction is added here; B's is added later by resumeCyclicJobs.
			if (m_isSuspended && !l_entry.getValue().equals(DARefreshInstruction.EVENT)) {
				continue;
			}
			IDAVariable l_sclVariable = sclDevice.getVariable(l_entry.getKey().getName());
			if (l_sclVariable == null) {
				LOG.warning("The variable " + l_entry.getKey().getName()
						+ " does not exist (anymore). This could be an expected behaviour during upgrading the firmware. Will skip..");
				continue;
			}
			l_sclVariable.addRefreshInstruction(l_entry.getValue());
			LOG.fine("--> WIRE RI (" + l_entry.getValue() + "): " + l_entry.getKey().getName());
		}
		if (m_isSuspended) {
			LOG.fine("--> WIRE: Ignore wiring of cyclic jobs, they are suspended.");
		}

		// register events
		for (Entry<IDAEvent, DAEventListener> l_entry : m_eventListeners.entrySet()) {
			// Listeners are attached by event name, so the device must know every event recorded
			// in m_eventListeners.
			IDAEvent l_sclEvent = sclDevice.getEvent(l_entry.getKey().getName());
			l_sclEvent.addEventListener(l_entry.getValue());
			LOG.fine("--> WIRE EVENT: " + l_entry.getKey().getName());
		}

		// register wired
		m_sclDevice = sclDevice;
	}

	/**
	 * Unwire device and remove all RIs from device
	 * 
	 * @throws DAInvalidTypeException
	 */
	public synchronized void unwire(IDADevice sclDevice) throws DAInvalidTypeException {
		// wired
		m_sclDevice = null;

		// unregister events
		for (Entry<IDAEvent, DAEventListener> l_entry : m_eventListeners.entrySet()) {
			// Because m_sclDevice is already cleared, any instruction change that arrives after
			// this call only updates the maps until the next wire.
			String l_eventName = l_entry.getKey().getName();
			IDAEvent l_sclEvent = sclDevice.getEvent(l_eventName);
			l_sclEvent.removeEventListener(l_entry.getValue());
			LOG.fine("<-- UNWIRE EVENT: " + l_entry.getKey().getName());
		}

		// Mirrors wire. While suspended, only EVENT instructions are on the device and are
		// removed here.
		// remove refresh instructions
		for (Entry<IDAVariable, DARefreshInstruction> l_entry : m_varRI.entrySet()) {
			if (m_isSuspended && !l_entry.getValue().equals(DARefreshInstruction.EVENT)) {
				continue;
			}
			IDAVariable l_sclVariable = sclDevice.getVariable(l_entry.getKey().getName());
			if (l_sclVariable == null) {
				continue;
			}
			l_sclVariable.removeRefreshInstruction(l_entry.getValue());
			LOG.fine("<-- UNWIRE RI (" + l_entry.getValue() + "): " + l_entry.getKey().getName());
		}
		if (m_isSuspended) {
			LOG.fine("--> UNWIRE: Ignore unwiring of cyclic jobs, they are suspended.");
		}

		// unregister all variables
		for (Entry<IDAVariable, DAVariableListener> l_entry : m_varListeners.entrySet()) {
			// Listeners are removed from the SCL variables they were added to, taken from the map
			// keys rather than looked up on sclDevice; the map entries themselves are kept.
			l_entry.getKey().removeVariableListener(l_entry.getValue());
		}
	}

	/** Terminate all cyclic refresh jobs. */
	public synchronized void suspendCyclicJobs() throws DAInvalidTypeException {
		// The finally block sets the flag even on the early returns. Suspending while unwired
		// still marks the jobs suspended, and a later wire then skips all but EVENT instructions.
		try {
			if (m_sclDevice == null) {
				LOG.fine("Nothing to suspend. RefreshManager is not wired.");
				return;
			}
			if (m_isSuspended) {
				LOG.fine("Nothing to suspend. Cyclic jobs are already suspended.");
				return;
			}

			// Example: with A mapped to EVENT and B to a cyclic instruction, only B's instruction
			// is removed from the device, and A keeps delivering events.
			for (Entry<IDAVariable, DARefreshInstruction> l_entry : m_varRI.entrySet()) {
				if (l_entry.getValue().equals(DARefreshInstruction.EVENT)) {
					continue;
				}

				IDAVariable l_sclVariable = m_sclDevice.getVariable(l_entry.getKey().getName());
				if (l_sclVariable == null) {
					continue;
				}
				l_sclVariable.removeRefreshInstruction(l_entry.getValue());
				LOG.fine("<-- SUSPEND RI (" + l_entry.getValue() + "): " + l_entry.getKey().getName());
			}

		} finally {
			// If a removal throws partway through, the flag is still set, even though only some
			// cyclic instructions are already off the device.
			m_isSuspended = true;
		}
	}

	/** Resume all cyclic refresh jobs */
	public synchronized void resumeCyclicJobs() throws DAInvalidTypeException {
		try {
			if (m_sclDevice == null) {
				LOG.fine("Nothing to resume. RefreshManager is not wired.");
				return;
			}
			if (!m_isSuspended) {
				LOG.fine("Nothing to resume. Cyclic jobs are already running.");
				return;
			}

			// Re-adds the non-EVENT instructions as recorded now in m_varRI, including any that
			// changed while suspended, because the variable callback keeps updating the map.
			for (Entry<IDAVariable, DARefreshInstruction> l_entry : m_varRI.entrySet()) {
				if (l_entry.getValue().equals(DARefreshInstruction.EVENT)) {
					continue;
				}

				IDAVariable l_coreVariable = l_entry.getKey();
				IDAVariable l_sclVariable = m_sclDevice.getVariable(l_coreVariable.getName());
				if (l_sclVariable == null) {
					continue;
				}
				DARefreshInstruction l_refreshInstruction = l_entry.getValue();

				l_sclVariable.addRefreshInstruction(l_refreshInstruction);
				LOG.fine("--> RESUME RI (" + l_refreshInstruction + "): " + l_coreVariable.getName());
			}
		} finally {
			// Cleared even when unwired, so a later wire applies every recorded instruction, the
			// cyclic ones included.
			m_isSuspended = false;
		}
	}

	/**
	 * Not synchronized, unlike the methods that change the flag.
	 */
	public boolean isSuspended() {
		return m_isSuspended;
	}

	/**
	 * Handle changes in variable RI. Changes: EVENT<->CYCLIC<->ON_DEMAND (inclusive added/removed)
	 */
	public synchronized void currentRefreshInstructionChanged(IDAEvent source, DARefreshInstruction newRefreshInstruction) {

		// EVENT installs a listener for the source event; any other value, including null, removes
		// the listener recorded for that event.
		if (newRefreshInstruction == DARefreshInstruction.EVENT) {
			// register event updates
			final ICoreEvent l_coreEvent = (ICoreEvent) source;
			DAEventListener l_listener = new DAEventListener() {
				public void eventReceived(IDAEvent eventSource, final IDANode value) {
					try {
						// Dispatch errors are logged here and are not passed back to whoever
						// notified the listener.
						m_deviceModelExecutor.dispatchEvent(l_coreEvent, new Callable<Void>() {
							public Void call() throws Exception {
								l_coreEvent.setEventValue(value);
								return null;
							}
						});
					} catch (Exception e) {
						LOG.severe("Error on dispatching the event.");
					}
				}
			};
			// Recorded even while unwired, so the next wire attaches it to the device.
			m_eventListeners.put(l_coreEvent, l_listener);

			// wire device (may be not wired yet)
			if (m_sclDevice != null) {
				m_sclDevice.getEvent(source.getName()).addEventListener(l_listener);
				LOG.fine("--> EVENT REGISTER: " + source.getName());
			}
		} else {
			// deregister event updates
			DAEventListener l_listener = m_eventListeners.remove(source);
			if (l_listener != null) {
				// remove listener if device is wired
				if (m_sclDevice != null) {
					m_sclDevice.getEvent(source.getName()).removeEventListener(l_listener);
					LOG.fine("<-- EVENT UNREGISTER: " + source.getName());
				}
			}
		}
	}

	/**
	 * Handle changes in variable RI. Changes: EVENT<->CYCLIC<->ON_DEMAND (inclusive added/removed)
	 */
	public synchronized void currentRefreshInstructionChanged(IDAVariable source, DARefreshInstruction newRefreshInstruction) {
		// The legacy DeviceMode adjustment is applied before anything is stored or sent, so
		// m_varRI holds the patched value.
		newRefreshInstruction = inspectorPatch(source, newRefreshInstruction);

		DARefreshInstruction l_oldRI = m_varRI.get(source);

		// While suspended, nothing reaches the device here; the map update below is applied by the
		// next resume or wire.
		if (!m_isSuspended) {

			// The cases by old and new instruction are: none to new adds, old to new swaps, and
			// old to none removes. None to none, or any change while unwired, only touches the
			// map.
			if (l_oldRI == null && (m_sclDevice != null) && (newRefreshInstruction != null)) {
				try {
					m_sclDevice.getVariable(source.getName()).addRefreshInstruction(newRefreshInstruction);
					LOG.fine("--> ADD RI (" + newRefreshInstruction + "): " + source.getName());
					// A newly added EVENT instruction on a synchronous core device also schedules
					// a single read of the variable's current value.
					if (source instanceof ICoreVariable && newRefreshInstruction == DARefreshInstruction.EVENT && m_coreDevice.isSynchron())
						uploadValue((ICoreVariable) source);
				} catch (DAInvalidTypeException e) {
					LOG.severe(e.getMessage());
				}
			}
			else if (l_oldRI != null && (m_sclDevice != null) && (newRefreshInstruction != null)) {
				try {
					// The old instruction is removed before the new one is added, so the variable
					// never carries both.
					m_sclDevice.getVariable(source.getName()).removeRefreshInstruction(l_oldRI);
					LOG.fine("<-- REMOVE RI (" + l_oldRI + "): " + source.getName());
					m_sclDevice.getVariable(source.getName()).addRefreshInstruction(newRefreshInstruction);
					LOG.fine("--> ADD RI (" + newRefreshInstruction + "): " + source.getName());
				} catch (DAInvalidTypeException e) {
					LOG.severe(e.getMessage());
				}

			}
			else if (l_oldRI != null && (m_sclDevice != null) && (newRefreshInstruction == null)) {
				try {
					m_sclDevice.getVariable(source.getName()).removeRefreshInstruction(l_oldRI);
					LOG.fine("<-- REMOVE RI (" + l_oldRI + "): " + source.getName());
				} catch (DAInvalidTypeException e) {
					LOG.severe(e.getMessage());
				}
			}
		}

		// A null instruction means the variable no longer wants refreshing, so its entry is
		// dropped.
		if (newRefreshInstruction != null) {
			m_varRI.put(source, newRefreshInstruction);
		} else {
			m_varRI.remove(source);
		}
	}

	/**
	 * The read runs later on the executor and uses m_sclDevice as it is at that moment. Read
	 * failures are logged and leave the model value unchanged.
	 */
	private void uploadValue(final ICoreVariable source) {
		m_deviceModelExecutor.invokeLater(new Callable<Void>() {

			public Void call() throws Exception {
				try {
					IDANode l_value = m_sclDevice.getVariable(source.getName()).read();
					source.setValue(l_value, System.currentTimeMillis());
				} catch (DAException e) {
					LOG.log(Level.SEVERE, "Failed to update value of variable", e);
				}

				return null;
			}

		});
	}

	/**
	 * Workaround to adjust the refresh rate of the variable DeviceMode only in the case of inspector ET < 2.36
	 * 
	 * 
	 * @param variable
	 *            variable which is checked
	 * @param ri
	 *            The refresh instruction of the variable which should be checked
	 * @return The refresh instruction which has to be used
	 */
	private DARefreshInstruction inspectorPatch(IDAVariable variable, DARefreshInstruction ri) {
		// With no instruction there is nothing to patch.
		if (ri == null) {
			return ri;
		}
		// Example: an Inspector device older than ET236 that asks for DeviceMode with period 1000
		// gets a cyclic instruction with period 10000, logged as 10s. Any other device, name or
		// period passes through unchanged.
		if (LegacyHelper.isOlderThanVersion(m_ident, ETVersion.ET236) && m_ident.getName().startsWith("Inspector")
				&& variable.getName().equals("DeviceMode") && ri.getPeriod() == 1000) {
			LOG.log(Level.INFO, "Patch refresh rate of DeviceMode to 10s");
			return DARefreshInstruction.getCyclicInstance(10000);
		}

		return ri;
	}

}
