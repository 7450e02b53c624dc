package de.galrivio.sopas.framework.frontend.controlcontainer;

import de.galrivio.sopas.control.api.DAControlPolicy;
import de.galrivio.sopas.device.api.DAConditionListener;
import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.IControlGroupConfiguration;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.IControlGroupContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * policy class for a ControlGroup. Controls the state (consistent, synchron and visibility) of a ControlGroup.
 */
public final class ControlGroupPolicy implements IStateUpdater {

  /** listeners. */
  private final HashSet<IControlGroupPolicyListener> m_listeners;

  /** status provider. */
  private final List<StatusProvider> m_statusProvider;

  /** state. */
  private boolean m_consistent = true;

  /** state. */
  private boolean m_synchron = true;

  /** state. */
  private boolean m_visible = true;

  /**
   * device.
   */
  private IDADevice m_device;

  /** condition. */
  private IDACondition m_visibilityCondition;

  /** configuration. */
  private IControlGroupConfiguration m_configuration;

  /**
   * listener for changes in the device object.
   */
  private DADeviceListener m_deviceListener;

  /** listener for changes in the condition. */
  private DAConditionListener m_conditionListener;

  /**
   * standard constructor.
   */
  public ControlGroupPolicy() {
    m_listeners = new HashSet<IControlGroupPolicyListener>();
    m_statusProvider = new ArrayList<StatusProvider>();
  }

  /**
   * initialize the policy object.
   * 
   * @param context
   *          context
   * @param controlPolicies
   *          policies of all subcontrols
   * @param groupPolicies
   *          policies of all subcontrol groups
   */
  public void initialize(final IControlGroupContext context, final List<DAControlPolicy> controlPolicies,
      final List<ControlGroupPolicy> groupPolicies) {
    // get reference to base device object
    m_device = context.getDevice();
    m_deviceListener = new DeviceListener();
    // Registered so a user level change re-evaluates visibility. The context must supply a device
    // and a configuration.
    m_device.addDeviceListener(m_deviceListener);

    m_configuration = context.getConfiguration();
    m_visibilityCondition = m_configuration.getVisibilityCondition();

    // register to condition if available
    if (m_visibilityCondition != null) {
      m_conditionListener = new VisibilityConditionListener();
      m_visibilityCondition.addConditionListener(m_conditionListener);
    }

    // sub controls available?
    for (DAControlPolicy l_controlPolicy : controlPolicies) {
      // There is one provider per child, holding this policy as its state updater. The child fires
      // its states after the provider is registered, so whatever it reports reaches the provider.
      final StatusProvider l_statusProvider = new StatusProvider(this);
      m_statusProvider.add(l_statusProvider);

      l_controlPolicy.addControlPolicyListener(l_statusProvider);
      l_controlPolicy.fireStates();
    }

    // sub groups available?
    for (ControlGroupPolicy l_groupPolicy : groupPolicies) {
      final StatusProvider l_statusProvider = new StatusProvider(this);
      m_statusProvider.add(l_statusProvider);

      l_groupPolicy.addControlGroupPolicyListener(l_statusProvider);
      l_groupPolicy.fireStates();
    }
  }

  /**
   * Free resources and delete all references.
   */
  public void terminate() {
    if (m_visibilityCondition != null) {
      m_visibilityCondition.removeConditionListener(m_conditionListener);
      m_conditionListener = null;
      m_visibilityCondition = null;
    }

    m_configuration = null;

    if (m_device != null) {
      m_device.removeDeviceListener(m_deviceListener);
    }
    m_deviceListener = null;
    m_device = null;

    m_statusProvider.clear();
  }

  /**
   * add control group policy listener.
   * 
   * @param listener
   *          listener
   */
  public final void addControlGroupPolicyListener(final IControlGroupPolicyListener listener) {
    // Listeners are kept in a HashSet, so the same listener added twice is kept once and
    // notification order is unspecified.
    m_listeners.add(listener);
  }

  /**
   * remove control group policy listener.
   * 
   * @param listener
   *          listener
   */
  public final void removeControlGroupPolicyListener(final IControlGroupPolicyListener listener) {
    m_listeners.remove(listener);
  }

  /**
   * fire states.
   */
  @Override
  public void fireStates() {
    evaluateConsistent();
    evaluateSynchron();
    evaluateVisible();
  }

  /**
   * notify all listeners about state change.
   * 
   * @param isConsistent
   *          new state
   */
  private void fireConsistentChanged(final boolean isConsistent) {
    for (IControlGroupPolicyListener l_listener : m_listeners) {
      l_listener.consistentChanged(isConsistent);
    }
  }

  /**
   * notify all listeners about state change.
   * 
   * @param isSynchron
   *          new state
   */
  private void fireSynchronChanged(final boolean isSynchron) {
    for (IControlGroupPolicyListener l_listener : m_listeners) {
      l_listener.synchronChanged(isSynchron);
    }
  }

  /**
   * notify all listeners about state change.
   * 
   * @param isVisible
   *          visible
   */
  private void fireVisibleChanged(final boolean isVisible) {
    for (IControlGroupPolicyListener l_listener : m_listeners) {
      l_listener.visibleChanged(isVisible);
    }
  }

  /**
   * evaluate the consistency of controls and control group.
   */
  private void evaluateConsistent() {
    // Consistent only when every provider is, and with no providers the group stays consistent.
    // Changes are reported only when the state differs, and the state starts true, so the first
    // report is always false.
    boolean l_newConsistentState = true;

    for (StatusProvider l_statusProvider : m_statusProvider) {
      l_newConsistentState = l_statusProvider.isConsistent();

      if (!l_newConsistentState) {
        break;
      }
    }

    // report state change
    if (l_newConsistentState != m_consistent) {
      m_consistent = l_newConsistentState;
      fireConsistentChanged(m_consistent);
    }
  }

  /**
   * evaluate the synchronized state of controls and control group.
   */
  private void evaluateSynchron() {
    // Same rule as evaluateConsistent, applied to the synchron state.
    boolean l_newSynchronState = true;

    for (StatusProvider l_statusProvider : m_statusProvider) {
      l_newSynchronState = l_statusProvider.isSynchron();

      if (!l_newSynchronState) {
        break;
      }
    }

    // report state change
    if (l_newSynchronState != m_synchron) {
      m_synchron = l_newSynchronState;
      fireSynchronChanged(m_synchron);
    }
  }

  /**
   * evaluate the visibility of the control group.
   */
  private void evaluateVisible() {
    // check the value of the condition first
    if (m_visibilityCondition != null && !m_visibilityCondition.getState()) {
      // A false condition hides the group whatever the user level and children say. Here false is
      // fired on every evaluation, not only on change.
      m_visible = false;
      fireVisibleChanged(false);
      return;
    }

    // check if user level matches
    if ((m_device != null) && (m_configuration != null)) {
      // Visible only for user levels between min and max, both inclusive. A missing bound leaves
      // that side open.
      final DAUserLevel l_userLevel = m_device.getUserLevel();

      final DAUserLevel l_minUserLevel = m_configuration.getMinUserLevel();
      final DAUserLevel l_maxUserLevel = m_configuration.getMaxUserLevel();

      final boolean l_ulGeMinUserLevel = ((l_minUserLevel == null) || (l_userLevel.compareTo(l_minUserLevel) >= 0));
      final boolean l_ulLeMaxUserLevel = ((l_maxUserLevel == null) || (l_userLevel.compareTo(l_maxUserLevel) <= 0));

      if (l_ulGeMinUserLevel && l_ulLeMaxUserLevel) {
        // nothing to do since the other checks determine the visibility
      }
      else {
        // As with the condition, false is fired each time, even when the group is already hidden.
        m_visible = false;
        fireVisibleChanged(false);
        return;
      }
    }

    // Otherwise the group is visible when at least one child is, so a group with no status
    // providers is hidden.
    boolean l_newVisibleState = false;

    // visible when at least one child is visible
    for (StatusProvider l_statusProvider : m_statusProvider) {
      l_newVisibleState |= l_statusProvider.isVisible();
    }

    // report state change
    if (l_newVisibleState != m_visible) {
      m_visible = l_newVisibleState;
      fireVisibleChanged(m_visible);
    }
  }

  /**
   * inner class for listening to devie object changes.
   */
  private final class DeviceListener extends DADeviceListener {
    @Override
    public void userLevelChanged(final IDADevice source, final DAUserLevel userLevel) {
      // Only visibility depends on the user level; consistent and synchron are not re-evaluated
      // here.
      evaluateVisible();
    }
  }

  /**
   * inner class to listen to visibility condition changes.
   */
  private final class VisibilityConditionListener extends DAConditionListener {
    @Override
    public void stateChanged(final IDACondition source, final boolean state) {
      evaluateVisible();
    }
  }
}
