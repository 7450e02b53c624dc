/*
 * Exposes a condition's boolean state as a read-only channel value, "true" or "false". Enabling
 * registers one listener on the condition. Each condition change makes the channel listeners
 * re-read the state through getValue rather than use the reported new state.
 */
package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IConditionListener;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConditionEntity extends ChannelEntityBase {
	private static final Logger LOG = Logger.getLogger(ConditionEntity.class.getName());

	private final ICondition m_condition;
	private IConditionListener m_conditionListener;

	public ConditionEntity(String key, ICondition condition, Map<?, ?> factoryUtilities) {
		super(key, factoryUtilities);
		m_condition = condition;
	}

	@Override
	public void setValue(String value, String source) throws ChannelException {
		throw new OperationNotSupportedException();
	}

	@Override
	public String getValue() throws ChannelException {
		return Boolean.toString(m_condition.getState());
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Repeated calls with the same flag do nothing, because the listener field records whether
		// a listener is registered.
		if (enabled && m_conditionListener == null) {
			m_conditionListener = new ConditionListener();
			m_condition.addConditionListener(m_conditionListener);
		}
		else if (!enabled && m_conditionListener != null) {
			m_condition.removeConditionListener(m_conditionListener);
			m_conditionListener = null;
		}
	}

	private class ConditionListener implements IConditionListener {
		public void conditionChanged(String conditionName, boolean newState) {
			try {
				getListenerSupport().valueChanged(ConditionEntity.this);
			} catch (ChannelException e) {
				// Read failures during dispatch are logged and not propagated to the condition.
				LOG.log(Level.SEVERE, "Failed to dispatch event.", e); //$NON-NLS-1$
			}
		}
	}

}
