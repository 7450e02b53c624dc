/*
 * Computes whether a toolbar action is enabled and visible, and reports each change through the
 * inherited fire methods. Enabled depends on the current user level lying within the configured
 * minimum and maximum and on an optional enabled condition. Visible depends on an optional
 * visibility condition and, when device related, on an active device existing. initialize reads
 * the configuration, computes both states, subscribes to application state and condition changes,
 * then fires both states once; terminate removes the same subscriptions. The inner adapters route
 * each kind of change to the recomputation it can affect.
 */
package de.galrivio.sopas.framework.frontend.toolbar.policy;

import de.galrivio.sopas.control.api.DAActionPolicy;
import de.galrivio.sopas.control.api.IDAActionConfiguration;
import de.galrivio.sopas.control.api.IDAActionContext;
import de.galrivio.sopas.device.api.DAConditionListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.services.common.IAppStateListener;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateInfo;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateManager;

/*
 * Default implementation for handling states which is enabled and visible
 */
class DefaultPolicy extends DAActionPolicy {

    /**
     * Supplies the current user level and active device, and is where the app state adapter is
     * registered and removed.
     */
    private final IAppStateManager m_appStateManager;
    /**
     * Adapters are held in fields so terminate removes the very instances initialize registered.
     */
    private final AppStateAdapter m_appStateAdapter;
    private final ConditionAdapter m_conditionAdapter;

    // condition to control enabled state
    private IDACondition m_enabledCondition;

    // condition to control visibility state
    private IDACondition m_visibilityCondition;

    // current information
    private DAUserLevel m_minUserLevel;
    private DAUserLevel m_maxUserLevel;
    // boolean whether bean is device related
    private boolean m_deviceRelated;

    /**
     * Last computed states; both start false, so an initial computation of false fires nothing,
     * which is why initialize ends with fireStates.
     */
    private boolean m_enabled;
    private boolean m_visible;


    //implementation of IAppStateListener to react on level and device change
    private class AppStateAdapter implements IAppStateListener {

        /**
         * A device change can only affect visibility, so enabled is not recomputed here.
         */
        @Override
        public void deviceChanged(final IDeviceObject newDevice, final IAppStateInfo appStateInfo) {
            updateVisible();
        }


        /**
         * A user level change can only affect enabled, so visibility is not recomputed here.
         */
        @Override
        public void userLevelChanged(final UserLevel newUserLevel, final IAppStateInfo appStateInfo) {
            updateEnabled();
        }
    }

    /*
     * DAConditionListener to handle condition change for enable state and visibility state
     */
    private class ConditionAdapter extends DAConditionListener {

        /**
         * One adapter listens to both conditions and cannot tell which one changed, so both states
         * are recomputed; the setters suppress events for values that did not change.
         */
        @Override
        public void stateChanged(final IDACondition source, final boolean state) {
            updateEnabled();
            updateVisible();
        }
    }


    //------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------

    public DefaultPolicy(IAppStateManager appStateManager) {
        m_appStateManager = appStateManager;
        m_appStateAdapter = new AppStateAdapter();
        m_conditionAdapter = new ConditionAdapter();
    }

    //---------------------------------------------------------------------
    // Lifecycle
    //---------------------------------------------------------------------

    @Override
    public void initialize(final IDAActionContext context) {
        super.initialize(context);

        // Subscribed first so a level or device change arriving during setup still triggers a
        // recomputation.
        m_appStateManager.addAppStateListener(m_appStateAdapter);

        IDAActionConfiguration l_config = getContext().getConfiguration();

        m_enabledCondition = l_config.getEnabledCondition();
        m_visibilityCondition = l_config.getVisibilityCondition();
        m_minUserLevel = l_config.getMinUserLevel();
        m_maxUserLevel = l_config.getMaxUserLevel();
        m_deviceRelated = false;

        // States are computed before condition listeners are attached, so the first values come
        // from direct reads of the conditions.
        updateEnabled();
        updateVisible();

        if (m_enabledCondition != null) {
            m_enabledCondition.addConditionListener(m_conditionAdapter);
        }
        if (m_visibilityCondition != null) {
            m_visibilityCondition.addConditionListener(m_conditionAdapter);
        }


        // The setters fire only on change, so listeners would never hear a state that stayed
        // false; this sends both current values unconditionally.
        fireStates();
    }


    /**
     * Unregisters in the reverse order of initialize, using the same adapter instances, before the
     * superclass tears down.
     */
    public void terminate() {
        if (m_enabledCondition != null) {
            m_enabledCondition.removeConditionListener(m_conditionAdapter);
        }
        if (m_visibilityCondition != null) {
            m_visibilityCondition.removeConditionListener(m_conditionAdapter);
        }

        m_appStateManager.removeAppStateListener(m_appStateAdapter);

        super.terminate();
    }

    //--------------------------------------------------------------------------------
    // State
    //-------------------------------------------------------------------------------

    /**
     * Get visible state.
     *
     * @return The visible flag.
     */
    private synchronized boolean isVisible() {
        return m_visible;
    }


    /**
     * Update the visible flag and fire event if result has changed.
     *
     * @param visible The visible flag.
     */
    private synchronized void setVisible(boolean visible) {
        // Fires only on an actual change; synchronized together with isVisible so the flag and the
        // event stay consistent across threads.
        if (m_visible != visible) {
            m_visible = visible;
            fireVisibleChanged(m_visible);
        }
    }


    private void updateVisible() {
        // Hidden only when device related and there is no active device, or when a visibility
        // condition exists and is false; e.g. device related, no device, no condition → false &&
        // true → hidden.
        boolean l_visibleByDeviceRelated = (!m_deviceRelated) || m_appStateManager.getActiveDevice() != null;
        boolean l_visibleByCondition = (m_visibilityCondition == null) || m_visibilityCondition.getState();
        setVisible(l_visibleByDeviceRelated && l_visibleByCondition);
    }


    /**
     * Get enabled state.
     * 
     * @return result of updateEnabled.
     */
    private synchronized boolean isEnabled() {
        return m_enabled;
    }


    /**
     * Set enabled state and fire if changed.
     *
     * @param enabled The enabled state.
     */
    private synchronized void setEnabled(final boolean enabled) {
        // Same change-only firing rule as setVisible.
        if (m_enabled != enabled) {
            m_enabled = enabled;
            fireEnabledChanged(m_enabled);
        }
    }


    /**
     * Calculate enabled state for the action.
     */
    private void updateEnabled() {
        // A null bound means no limit on that side. Example: user level 3, min 2, max 4, no
        // condition → 3>=2 and 3<=4 and true → enabled; at level 5 the max check fails → disabled.
        int l_userLevel = m_appStateManager.getUserlevel().intValue();
        boolean l_enabledByMinUserLevel = (m_minUserLevel == null) || (l_userLevel >= m_minUserLevel.intValue());
        boolean l_enabledByMaxUserLevel = (m_maxUserLevel == null) || (l_userLevel <= m_maxUserLevel.intValue());
        boolean l_enabledByCondition = (m_enabledCondition == null) || (m_enabledCondition.getState());
        setEnabled(l_enabledByMinUserLevel && l_enabledByMaxUserLevel && l_enabledByCondition);
    }

    /**
     * Fires enabled and visibility state to listeners for initializing.
     */
    public synchronized void fireStates() {
        // Fires current values regardless of whether they changed since the last event.
        fireEnabledChanged(isEnabled());
        fireVisibleChanged(isVisible());
    }
}
