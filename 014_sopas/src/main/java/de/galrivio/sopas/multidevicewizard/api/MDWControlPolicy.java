/*
 * Control policy that wraps a default policy: it initializes, terminates and fires states through
 * that delegate. Its inner observer re-fires each consistent, enabled, synchron and visible change
 * as this policy's own, so this policy's listeners see the delegate's states. Subclasses add an
 * undetermined state through fireUndeterminedChanged.
 */
package de.galrivio.sopas.multidevicewizard.api;

import de.galrivio.sopas.control.api.DAControlPolicy;
import de.galrivio.sopas.control.api.DAControlPolicyListener;
import de.galrivio.sopas.control.api.IDAControlContext;

public abstract class MDWControlPolicy extends DAControlPolicy {
	private final DAControlPolicy m_defaultPolicy;
	private final DefaultPolicyObserver m_defaultPolicyObserver;

	/**
	 * C'tor.
	 *
	 * @param defaultPolicy The policy to delegate base states to.
	 */
	public MDWControlPolicy(DAControlPolicy defaultPolicy) {
		m_defaultPolicy = defaultPolicy;
		m_defaultPolicyObserver = new DefaultPolicyObserver();
	}

	@Override
	public void initialize(IDAControlContext context) {
		super.initialize(context);
		// The observer is registered before the delegate initializes, so any state changes the
		// delegate fires while initializing reach this policy's listeners.
		m_defaultPolicy.addControlPolicyListener(m_defaultPolicyObserver);
		m_defaultPolicy.initialize(context);
	}

	@Override
	public void terminate() {
		// Teardown reverses initialize: the delegate is terminated first, then the observer is
		// detached, then this policy terminates.
		m_defaultPolicy.terminate();
		m_defaultPolicy.removeControlPolicyListener(m_defaultPolicyObserver);
		super.terminate();
	}

	@Override
	public void fireStates() {
		m_defaultPolicy.fireStates();
	}

	protected void fireUndeterminedChanged(boolean isUndetermined) {
		DAControlPolicyListener[] l_listeners = getControlPolicyListeners();
		for( int i = 0; i < l_listeners.length; i++ ) {
			// Only listeners of the multi-device subtype receive the undetermined state, and plain
			// listeners are skipped.
			if( l_listeners[i] instanceof MDWControlPolicyListener ) {
				((MDWControlPolicyListener)l_listeners[i]).undeterminedChanged(isUndetermined);
			}
		}
	}

	private final class DefaultPolicyObserver extends DAControlPolicyListener {
		@Override
		public void consistentChanged(boolean isConsistent) {
			MDWControlPolicy.this.fireConsistentChanged(isConsistent);
		}
		@Override
		public void enabledChanged(boolean isEnabled) {
			MDWControlPolicy.this.fireEnabledChanged(isEnabled);
		}
		@Override
		public void synchronChanged(boolean isSynchron) {
			MDWControlPolicy.this.fireSynchronChanged(isSynchron);
		}
		@Override
		public void visibleChanged(boolean isVisible) {
			MDWControlPolicy.this.fireVisibleChanged(isVisible);
		}
	}
}
