/*
 * Bridges one core event to device-event listeners and refresh listeners. addRefreshMode wraps
 * each IDeviceEventListener in an EventListenerAdapter registered on the current core event, which
 * converts incoming nodes to objects and reports them against the IEvent; removeRefreshMode undoes
 * that. Refresh-instruction callbacks from the core event become eventStateChanged notifications
 * to IRefreshableListeners. switchTo moves refresh listeners and adapters to a replacement core
 * event, and it and the add/remove methods synchronize on this helper so the adapter map and the
 * event they are registered on stay consistent.
 */
package de.galrivio.sopas.framework.core.device.refresh;

import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;
import de.galrivio.sopas.framework.common.IDeviceEventListener;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CoreEvent;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IEvent;
import de.galrivio.sopas.framework.core.device.model.ICoreEvent;
import de.galrivio.sopas.serializer.legacy.NodeConverter;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventRefreshableHelper extends RefreshableListenerSupport implements IRefreshable, IDARefreshInstructionListener {

	private static final Logger LOG = Logger.getLogger(EventRefreshableHelper.class.getName());

	/**
	 * Both maps are keyed by the same device-event listener and are filled and emptied together;
	 * m_adapters decides whether a key counts as registered.
	 */
	private final HashMap<IDeviceEventListener, RefreshMode> m_registered;
	private final HashMap<IDeviceEventListener, EventListenerAdapter> m_adapters;
	private final IEvent m_deviceEvent;
	/**
	 * Not final because switchTo replaces it; every adapter in m_adapters is registered on
	 * whichever event this holds.
	 */
	private ICoreEvent m_event;

	public EventRefreshableHelper(IEvent deviceEvent, ICoreEvent event) {
		super();

		m_deviceEvent = deviceEvent;
		m_event = event;
		m_registered = new HashMap<IDeviceEventListener, RefreshMode>();
		m_adapters = new HashMap<IDeviceEventListener, EventListenerAdapter>();
	}

	/**
	 * A no-refresh mode registers nothing, and a key already present is ignored, so the first mode
	 * given for a listener stays in place until removeRefreshMode.
	 */
	public synchronized void addRefreshMode(IDeviceEventListener key, RefreshMode mode) {
		if (mode.isNoRefresh()) {
			return;
		}

		if (m_adapters.containsKey(key)) {
			return;
		}

		EventListenerAdapter l_adapter = new EventListenerAdapter(key);
		m_adapters.put(key, l_adapter);
		m_registered.put(key, mode);
		m_event.addEventListener(l_adapter);
	}

	/**
	 * Unknown keys return quietly; otherwise the adapter is detached from the current event before
	 * both maps drop the key.
	 */
	public synchronized void removeRefreshMode(IDeviceEventListener key) {
		EventListenerAdapter l_adapter = m_adapters.get(key);
		if (l_adapter == null) {
			return;
		}

		m_event.removeEventListener(l_adapter);
		m_registered.remove(key);
		m_adapters.remove(key);
	}

	public boolean isEventEnabled() {
		return DARefreshInstruction.EVENT.equals(m_event.getCurrentRefreshInstruction());
	}

	/**
	 * For events, this is the same as the cyclic interval.
	 */
	@Override
	public long getTimerInterval() {
		// Returns the period of the current instruction, or 0 when there is none or its period is
		// not positive, e.g. period 250 gives 250 and null gives 0.
		DARefreshInstruction l_ri = m_event.getCurrentRefreshInstruction();
		if (l_ri != null && l_ri.getPeriod() > 0) {
			return l_ri.getPeriod();
		}

		return 0;
	}

	@Override
	public long getCyclicInterval() {
		return getTimerInterval();
	}

	/**
	 * @see de.galrivio.sopas.framework.core.device.refresh.IRefreshableListener
	 */
	@Override
	public synchronized void addRefreshableListener(IRefreshableListener listener) {
		super.addRefreshableListener(listener);
	}

	/**
	 * @see de.galrivio.sopas.framework.core.device.refresh.IRefreshableListener
	 */
	@Override
	public synchronized void removeRefreshableListener(IRefreshableListener listener) {
		super.removeRefreshableListener(listener);
	}

	public void currentRefreshInstructionChanged(IDAVariable source,
			DARefreshInstruction newRefreshInstruction) {

		// do NOT do anything here..
	}

	public void currentRefreshInstructionChanged(IDAEvent source,
			DARefreshInstruction newRefreshInstruction) {
		// Only the wrapped core event may call back; listeners are told the IEvent, not the core
		// event, as the source, with true exactly when the new instruction is EVENT.
		Assert.evalAssertion(source.equals(m_event), "Callback came from wrong source.");

		if (DARefreshInstruction.EVENT.equals(newRefreshInstruction)) {
			fireEventStateChanged(m_deviceEvent, true);
		}
		else {
			fireEventStateChanged(m_deviceEvent, false);
		}
	}

	/**
	 * Moves the refresh listeners and event adapters from the current event to the given one.
	 * @param newEvent the event to switch to
	 */
	public synchronized void switchTo(ICoreEvent newEvent) {
		ICoreEvent l_oldEvent = m_event;

		// The cast requires the current event to be a CoreEvent, since only that class gives
		// access to its refresh listeners.
		@SuppressWarnings("unchecked")
		List<IDARefreshInstructionListener> l_refreshListeners = ((CoreEvent)l_oldEvent).getRefreshListeners();

		Set<?> l_adapters = m_adapters.entrySet();
		// Listeners are added to the new event before they are removed from the old one, so they
		// stay attached to at least one event throughout.
		try {
			for (IDARefreshInstructionListener l_listener : l_refreshListeners) {
				newEvent.addRefreshableListener(l_listener);
			}

			for (Iterator<?> it = l_adapters.iterator(); it.hasNext();) {
				Map.Entry<?, ?> l_adapterEntry = (Map.Entry<?, ?>)it.next();
				EventListenerAdapter l_adapter = (EventListenerAdapter)l_adapterEntry.getValue();
				l_oldEvent.removeEventListener(l_adapter);
				newEvent.addEventListener(l_adapter);
			}
		}
		finally {
			// Runs even if moving fails part way, so the helper always ends up pointing at
			// newEvent and the old event loses its refresh listeners.
			m_event = newEvent;

			for (IDARefreshInstructionListener l_listener : l_refreshListeners) {
				l_oldEvent.removeRefreshableListener(l_listener);
			}
		}
	}

	/**
	 * Adapts DAEventListener callbacks to one IDeviceEventListener, always naming the IEvent as
	 * the source.
	 */
	private class EventListenerAdapter extends DAEventListener {

		private final IDeviceEventListener m_deviceEventListener;

		public EventListenerAdapter(IDeviceEventListener listener) {
			m_deviceEventListener = listener;
		}

		@Override
		public void eventReceived(IDAEvent source, IDANode value) {
			LOG.log(Level.FINER, "Incoming event valueChanged..");
			// The source is cast to ICoreEvent to get the type that drives node-to-object
			// conversion; if conversion throws DAInvalidTypeException the error is logged and the
			// listener receives no value.
			ITypeElement l_type = ((ICoreEvent)source).getType();

			try {
				Object l_value = new NodeConverter().node2object(value, l_type);

				m_deviceEventListener.valueChanged(m_deviceEvent, l_value);
			}
			catch (DAInvalidTypeException e) {
				LOG.log(Level.SEVERE, new StringBuilder("Error on converting the node ")
						.append(value).append(" into Object representation").toString());
			}
		}

		@Override
		public void availableChanged(IDACidItem source, boolean isAvailable) {
			m_deviceEventListener.availableStateChanged(m_deviceEvent, isAvailable);
		}

		@Override
		public void replayActiveChanged(IDAEvent source, boolean isReplayActive) {
			m_deviceEventListener.replayActiveStateChanged(m_deviceEvent, isReplayActive);
		}
	}
}
