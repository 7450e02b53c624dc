/*
 * Exposes one boolean status flag of a device parameter, chosen by a State (available, consistent,
 * in sync, modified or replay active), as a read-only channel value, "true" or "false". Enabling
 * builds a parameter listener that overrides only the callback for that flag and registers it.
 * Each callback makes the channel listeners re-read the flag through getValue. Disabling
 * unregisters that listener. State is a closed set of five instances that can also be looked up by
 * their display names.
 */
package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.ParameterListenerAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceParamStateEntity extends ChannelEntityBase {
	
	 private static final Logger LOG = Logger.getLogger(DeviceParamStateEntity.class.getName());

	 private final IDeviceParameter m_param;
	 private final State m_state;
	 private ParameterListenerAdapter m_deviceParamListener;
	 
	 DeviceParamStateEntity(String key, IDeviceParameter param, State state, Map<?, ?> factoryUtilities) throws InitializationException {
		super(key, factoryUtilities);
	
		// Validation runs after the base constructor. A missing argument is reported through the
		// factory utilities' notification before the exception is thrown.
		if (state == null || key == null || param == null) {
			final InitializationException l_initializationException = new InitializationException("Argument my not be null");
			Util.notifyChannelException(l_initializationException, factoryUtilities);
			throw l_initializationException;
		}
		
		m_param = param;
		m_state = state;
	}

	@Override
	public void setValue(String value, String source) throws ChannelException {
		throw new OperationNotSupportedException();
	}

	@Override
	public String getValue() throws ChannelException {
		// States are compared with equals, which State does not override, so only the five shared
		// instances match. Any other case throws IllegalArgumentException.
		if (m_state.equals(State.AVAILABLE))
			return Boolean.toString(m_param.isAvailable());
		else if (m_state.equals(State.CONSISTENT))
			return Boolean.toString(m_param.isConsistent());
		else if (m_state.equals(State.IN_SYNC))
			return Boolean.toString(m_param.isInSync());
		else if (m_state.equals(State.MODIFIED))
			return Boolean.toString(m_param.isModified());
		else if (m_state.equals(State.REPLAY_ACTIVE))
			return Boolean.toString(m_param.isReplayActive());
		else
			throw new IllegalArgumentException();
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (enabled) {
			// Each anonymous adapter overrides only the callback for this entity's flag and
			// forwards it to sendDataChanged.
			if (m_state.equals(State.AVAILABLE)) {
				m_deviceParamListener = new ParameterListenerAdapter() {
					public void availableStateChanged(Object parameter, boolean isAvailable) {
						sendDataChanged(parameter, isAvailable);
					}
				};
			} else if (m_state.equals(State.CONSISTENT)) {
				m_deviceParamListener = new ParameterListenerAdapter() {
					public void consistentStateChanged(Object parameter, boolean isConsistent) {
						sendDataChanged(parameter, isConsistent);
					}
				};
			} else if (m_state.equals(State.IN_SYNC)) {
				m_deviceParamListener = new ParameterListenerAdapter() {
					public void syncStateChanged(Object parameter, boolean isSynchronized) {
						sendDataChanged(parameter, isSynchronized);
					}
				};
			} else if (m_state.equals(State.MODIFIED)) {
				m_deviceParamListener = new ParameterListenerAdapter() {
					public void modifiedStateChanged(Object parameter, boolean isModified) {
						sendDataChanged(parameter, isModified);
					}
				};
			} else if (m_state.equals(State.REPLAY_ACTIVE)) {
				m_deviceParamListener = new ParameterListenerAdapter() {
					public void replayActiveStateChanged(Object parameter, boolean isEnabled) {
						sendDataChanged(parameter, isEnabled);
					}
				};
			} else {
				throw new IllegalArgumentException();
			}
			
			m_param.addParameterListener(m_deviceParamListener);
		} else {
			// The null check makes a disable without a preceding enable do nothing.
			if (m_deviceParamListener != null) {
				m_param.removeParameterListener(m_deviceParamListener);
				m_deviceParamListener = null;
			}
		}
	}

	/**
	 * The parameter and flag from the callback are not used. valueChanged(this) re-reads the flag
	 * via getValue, and a failure there is logged instead of reaching the parameter's notifier.
	 */
	private void sendDataChanged(Object src, boolean newValue) {
		try {
			getListenerSupport().valueChanged(this);
		} catch (ChannelException e) {
			LOG.log(Level.SEVERE, "Failed to dispatch event.", e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Instances are compared by identity. Names contain spaces: byName("in sync") returns IN_SYNC,
	 * while byName("in_sync") returns null.
	 */
	static final class State {
		static final State AVAILABLE = new State("available"); //$NON-NLS-1$
		static final State CONSISTENT = new State("consistent"); //$NON-NLS-1$
		static final State IN_SYNC = new State("in sync"); //$NON-NLS-1$
		static final State MODIFIED = new State("modified"); //$NON-NLS-1$
		static final State REPLAY_ACTIVE = new State("replay active"); //$NON-NLS-1$
		
		/**
		 * Filled once with the five states during class initialization and afterwards only read,
		 * by byName.
		 */
		private static final HashMap<String, State> BY_NAME = new HashMap<String, State>(5);
		static {
			BY_NAME.put(AVAILABLE.m_strName, AVAILABLE);
			BY_NAME.put(CONSISTENT.m_strName, CONSISTENT);
			BY_NAME.put(IN_SYNC.m_strName, IN_SYNC);
			BY_NAME.put(MODIFIED.m_strName, MODIFIED);
			BY_NAME.put(REPLAY_ACTIVE.m_strName, REPLAY_ACTIVE);
		}
		
		private final String m_strName;
		
		private State(String name){
			m_strName = name;
		}
		
		@Override
		public String toString() { return m_strName; }	
		
		/**
		 * @param name Name of a state
		 * @return The matching state instance or <code>null</code>.
		 */
		public static State byName(String name) {
			return BY_NAME.get(name);
		}
	}
}
