package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.ICola2SecurityEnhancements;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.interfaces.IDAItemFactory;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base device that lazily creates its variables, files, events, methods and conditions by name
 * through an item factory and caches them. initialize must run before any lookup; otherwise the
 * factory is null and looking up an uncached name throws NullPointerException.
 */
public abstract class DADevice implements IDADevice {

	private static final Logger LOG = Logger.getLogger(DADevice.class
			.getName());

	/** Factory creating the items of this device */
	private IDAItemFactory m_itemFactory;

	/**
	 * Not final, because terminate replaces it with a fresh instance, which drops all registered
	 * device listeners.
	 */
	private DADeviceListenerSupport m_listeners;

	/**
	 * Caches keyed by item name. Only non-null factory results are stored, so a name the factory
	 * cannot resolve is asked for again on every lookup.
	 */
	private Map<String, IDAVariable> m_variables = new HashMap<String, IDAVariable>();

	private Map<String, IDAFile> m_files = new HashMap<String, IDAFile>();

	private Map<String, IDAEvent> m_events = new HashMap<String, IDAEvent>();

	private Map<String, IDAMethod> m_methods = new HashMap<String, IDAMethod>();

	/** Registry for all {@link IDACondition conditions} */
	private Map<String, IDACondition> m_conditions = new HashMap<String, IDACondition>();

	/** List of {@link DAUserLevel} */
	private List<DAUserLevel> m_userLevels;

	private class DADeviceListenerSupport extends
			ListenerSupport<DADeviceListener> {
		/**
		 * Notifies all registered listeners about the changed availability
		 * state of this device.
		 * 
		 * @param isOnline
		 *            <code>true</code> the device is online.
		 *            <code>false</code> device is offline.
		 */
		public void fireOnlineChanged(boolean isOnline) {
			// A listener that throws is logged at SEVERE and does not stop notification of the
			// others; the other fire methods follow the same rule.
			final Object[] l_listenerArray = super.getListenerArray();

			if (l_listenerArray.length > 0) {
				for (int i = 0; i < l_listenerArray.length; i++) {
					final DADeviceListener l_listener = (DADeviceListener) l_listenerArray[i];

					try {
						l_listener.onlineChanged(DADevice.this, isOnline);
					} catch (final Exception e) {
						LOG.log(Level.SEVERE,
								"Error while notifying DADeviceListener "
										+ l_listener + ":", e);
					}
				}
			}
		}

		/**
		 * Notifies all registered listeners about the changed user level state
		 * of this device.
		 * 
		 * @param userLevel
		 *            new userLevel
		 */
		public void fireUserLevelChanged(DAUserLevel userLevel) {
			final Object[] l_listenerArray = super.getListenerArray();

			if (l_listenerArray.length > 0) {
				for (int i = 0; i < l_listenerArray.length; i++) {
					final DADeviceListener l_listener = (DADeviceListener) l_listenerArray[i];

					try {
						l_listener.userLevelChanged(DADevice.this, userLevel);
					} catch (final Exception e) {
						LOG.log(Level.SEVERE,
								"Error while notifying DADeviceListener "
										+ l_listener + ":", e);
					}
				}
			}
		}

		/**
		 * Notifies all registered listeners about the changed exclusive access
		 * state of this device.
		 * 
		 * @param hasExclusiveAccess
		 */
		public void fireExclusiveAccessChanged(boolean hasExclusiveAccess) {
			final Object[] l_listenerArray = super.getListenerArray();

			if (l_listenerArray.length > 0) {
				for (int i = 0; i < l_listenerArray.length; i++) {
					final DADeviceListener l_listener = (DADeviceListener) l_listenerArray[i];

					try {
						l_listener.exclusiveAccessChanged(DADevice.this,
								hasExclusiveAccess);
					} catch (final Exception e) {
						LOG.log(Level.SEVERE,
								"Error while notifying DADeviceListener "
										+ l_listener + ":", e);
					}
				}
			}
		}

		/**
		 * Notifies all registered listeners about the changed synchron state of
		 * this device.
		 * 
		 * @param isSynchron
		 */
		public void fireSynchronChanged(boolean isSynchron) {
			final Object[] l_listenerArray = super.getListenerArray();

			if (l_listenerArray.length > 0) {
				for (int i = 0; i < l_listenerArray.length; i++) {
					final DADeviceListener l_listener = (DADeviceListener) l_listenerArray[i];

					try {
						l_listener.synchronChanged(DADevice.this, isSynchron);
					} catch (final Exception e) {
						LOG.log(Level.SEVERE,
								"Error while notifying DADeviceListener "
										+ l_listener + ":", e);
					}
				}
			}
		}

	}

	protected DADevice() {
		super();

		m_listeners = new DADeviceListenerSupport();
	}

	/**
	 * Initializes this device object.
	 * <p>
	 * This method must be called before any other operations are performed on
	 * this object.
	 * <p>
	 * Sets the item factory used by methods like
	 * {@link #getVariable(String)} for creating the items.
	 * 
	 * @param itemFactory
	 */
	protected void initialize(final IDAItemFactory itemFactory) {
		// Rejects null here so that the failure shows at setup rather than on the first lookup.
		if (itemFactory == null) {
			LOG.log(Level.SEVERE, "initialize with null itemfactory");

			throw new NullPointerException("DADevice.ItemFactoryNullError");
		}

		m_itemFactory = itemFactory;
	}

	/**
	 * Clears cached items, listeners and the factory. After this, getVariable, getFile, getEvent,
	 * getMethod and getCondition throw NullPointerException until initialize runs again.
	 */
	public void terminate() {
		m_variables.clear();
		m_files.clear();
		m_events.clear();
		m_methods.clear();
		m_conditions.clear();

		m_listeners = new DADeviceListenerSupport();
		m_itemFactory = null;
	}

	private void checkForNull(String name) {
		if (name == null) {
			throw new NullPointerException("name must not be null");
		}
	}

	public List<DAUserLevel> getUserLevels() {
		// Built once and cached, so later calls return the same unmodifiable list. Example: three
		// ints from getListOfUserLevels give three DAUserLevel values in the same order.
		if (m_userLevels == null) {
			int[] l_listOfUserLevels = getListOfUserLevels();

			List<DAUserLevel> l_userLevels = new ArrayList<DAUserLevel>();

			for (int i = 0; i < l_listOfUserLevels.length; i++) {
				DAUserLevel l_fromInteger = DAUserLevel
						.fromInteger(l_listOfUserLevels[i]);

				l_userLevels.add(l_fromInteger);
			}

			/** m_userLevels is unmodifieable */
			m_userLevels = Collections.unmodifiableList(l_userLevels);
		}

		return m_userLevels;
	}

	/**
	 * Returns the user levels of this device as int values, as understood by
	 * {@link DAUserLevel#fromInteger(int)}.
	 */
	protected abstract int[] getListOfUserLevels();

	/**
	 * Throws NullPointerException for a null name. A cached item is returned without calling the
	 * factory; a null factory result is returned but not cached.
	 */
	public IDAVariable getVariable(String name) {
		checkForNull(name);

		IDAVariable l_result;

		if (m_variables.containsKey(name)) {
			l_result = m_variables.get(name);
		} else {
			l_result = m_itemFactory.createVariable(name);

			if (l_result != null) {
				m_variables.put(name, l_result);
			}
		}

		return l_result;
	}

	/**
	 * Same lookup and caching rules as getVariable.
	 */
	public IDAFile getFile(String name) {
		checkForNull(name);

		IDAFile l_result;

		if (m_files.containsKey(name)) {
			l_result = m_files.get(name);
		} else {
			l_result = m_itemFactory.createFile(name);

			if (l_result != null) {
				m_files.put(name, l_result);
			}
		}

		return l_result;
	}

	/**
	 * Same lookup and caching rules as getVariable.
	 */
	public IDAEvent getEvent(String name) {
		checkForNull(name);

		IDAEvent l_result;

		if (m_events.containsKey(name)) {
			l_result = m_events.get(name);
		} else {
			l_result = m_itemFactory.createEvent(name);

			if (l_result != null) {
				m_events.put(name, l_result);
			}
		}

		return l_result;
	}

	/**
	 * Same lookup and caching rules as getVariable.
	 */
	public IDAMethod getMethod(String name) {
		checkForNull(name);

		IDAMethod l_result;

		if (m_methods.containsKey(name)) {
			l_result = m_methods.get(name);
		} else {
			l_result = m_itemFactory.createMethod(name);

			if (l_result != null) {
				m_methods.put(name, l_result);
			}
		}

		return l_result;
	}

	/**
	 * Same lookup and caching rules as getVariable.
	 */
	public IDACondition getCondition(String name) {
		checkForNull(name);

		IDACondition l_result;

		if (m_conditions.containsKey(name)) {
			l_result = m_conditions.get(name);
		} else {
			l_result = m_itemFactory.createCondition(name);

			if (l_result != null) {
				m_conditions.put(name, l_result);
			}
		}

		return l_result;
	}

	// -------------------
	// listener management
	// -------------------

	protected final void fireOnlineChanged(final boolean isOnline) {
		m_listeners.fireOnlineChanged(isOnline);
	}

	/**
	 * Function for Client to notify changing of current {@link DAUserLevel}.
	 * 
	 * @param userLevel
	 */
	protected final void fireUserLevelChanged(final DAUserLevel userLevel) {
		m_listeners.fireUserLevelChanged(userLevel);
	}

	/**
	 * Function for Client to notify changing of current exclusive access right
	 * status.
	 * 
	 * @param hasExclusiveAccess
	 */
	protected final void fireExclusiveAccessChanged(
			final boolean hasExclusiveAccess) {
		m_listeners.fireExclusiveAccessChanged(hasExclusiveAccess);
	}

	/**
	 * Function for Client to notify changing of current synchron state.
	 * 
	 * @param isSynchron
	 */
	protected final void fireSynchronChanged(final boolean isSynchron) {
		m_listeners.fireSynchronChanged(isSynchron);
	}

	/**
	 * Adds a device listener to be notified about state changes of this
	 * device.
	 */
	public final void addDeviceListener(DADeviceListener listener) {
		m_listeners.addListener(listener);
	}

	/**
	 * Removes a device listener.
	 */
	public final void removeDeviceListener(DADeviceListener listener) {
		m_listeners.removeListener(listener);
	}

	/**
	 * By default a device offers no security enhancements, and getCola2SecurityEnhancements
	 * returns null to match.
	 */
	public boolean isCola2SecurityEnhancementsSupported() {

		return false;
	}

	public ICola2SecurityEnhancements getCola2SecurityEnhancements() {
		return null;
	}

}
