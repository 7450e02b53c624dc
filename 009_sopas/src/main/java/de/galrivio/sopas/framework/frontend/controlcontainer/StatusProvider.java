/*
 * Keeps the latest consistent, synchron and visible flags reported for a control group, all true
 * until told otherwise. Each change callback first stores its new value and then calls the state
 * updater's fireStates(), so anything the updater reads back through the getters already sees the
 * new value.
 */
package de.galrivio.sopas.framework.frontend.controlcontainer;

import de.galrivio.sopas.control.api.DAControlPolicyListener;

final class StatusProvider extends DAControlPolicyListener implements IControlGroupPolicyListener {
    private final IStateUpdater m_stateUpdater;
    private boolean m_consistent = true;
    private boolean m_synchron = true;
    private boolean m_visible = true;

    StatusProvider(final IStateUpdater stateUpdater) {
        m_stateUpdater = stateUpdater;
    }

    boolean isConsistent() {
        return m_consistent;
    }

    boolean isSynchron() {
        return m_synchron;
    }

    boolean isVisible() {
        return m_visible;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void consistentChanged(final boolean isConsistent) {
        m_consistent = isConsistent;
        // Store before firing; reversing the two lines would let the updater read the old flag.
        m_stateUpdater.fireStates();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void synchronChanged(final boolean isSynchron) {
        m_synchron = isSynchron;
        m_stateUpdater.fireStates();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visibleChanged(final boolean isVisible) {
        m_visible = isVisible;
        m_stateUpdater.fireStates();
    }
}
