package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.control.api.DAControlPolicy;
import de.galrivio.sopas.control.api.IDAControlConfiguration;
import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.device.api.DAConditionListener;
import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DAMethodListener;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;

/**
 * Activation policy for controls of a device method.
 */
class DefaultMethodPolicy extends DAControlPolicy {

  /**
   * The method this policy was created for.
   */
  private final IDAMethod m_method;

  /**
   * The device the method belongs to.
   */
  private IDADevice m_device;

  /**
   * Control configuration instance.
   */
  private IDAControlConfiguration m_configuration;

  /**
   * Enabled condition.
   */
  private IDACondition m_enabledCondition;

  /**
   * Visibility condition.
   */
  private IDACondition m_visibilityCondition;

  /**
   * Method listener for {@link #m_method m_method}.
   */
  private DAMethodListener m_methodListener;

  /**
   * Device listener for {@link #m_device m_device}.
   */
  private DADeviceListener m_deviceListener;

  /**
   * Condition listener for {@link #m_enabledCondition m_enabledCondition}.
   */
  private DAConditionListener m_enabledConditionListener;

  /**
   * Condition listener for {@link #m_visibilityCondition m_visibilityCondition}.
   */
  private DAConditionListener m_visibilityConditionListener;

  /**
   * Constructor.
   * @param method the method the policy should be created for
   */
  public DefaultMethodPolicy(final IDAMethod method) {
    m_method = method;
    m_methodListener = new MethodListener();
    m_deviceListener = new DeviceListener();
    m_enabledConditionListener = new EnabledConditionListener();
    m_visibilityConditionListener = new VisibilityConditionListener();

    // m_method is dereferenced here, so it is never null afterwards. terminate() relies on this
    // and removes its listener without a check.
    m_method.getUserLevel();
    m_method.isAvailable();
    m_method.getMethodState();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(final IDAControlContext context) {
    // Called before any getContext() use below.
    super.initialize(context);
    m_device = getContext().getDevice();
    m_device.addDeviceListener(m_deviceListener);

    m_configuration = getContext().getConfiguration();

    m_enabledCondition = m_configuration.getEnabledCondition();
    // Both conditions are optional. A null condition places no restriction and gets no listener.
    if (m_enabledCondition != null) {
      m_enabledCondition.addConditionListener(m_enabledConditionListener);
    }

    m_visibilityCondition = m_configuration.getVisibilityCondition();
    if (m_visibilityCondition != null) {
      m_visibilityCondition.addConditionListener(m_visibilityConditionListener);
    }

    m_method.addMethodListener(m_methodListener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void terminate() {
    m_method.removeMethodListener(m_methodListener);

    // Listeners are removed and references cleared, so a repeated terminate() skips what is
    // already released.
    if (m_visibilityCondition != null) {
      m_visibilityCondition.removeConditionListener(m_visibilityConditionListener);
      m_visibilityCondition = null;
    }
    if (m_enabledCondition != null) {
      m_enabledCondition.removeConditionListener(m_enabledConditionListener);
      m_enabledCondition = null;
    }
    if (m_device != null) {
      m_device.removeDeviceListener(m_deviceListener);
      m_device = null;
    }

    super.terminate();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void fireStates() {
    // Fixed order: consistent, synchron, visible, enabled. The first two always report true.
    evaluateConsistent();
    evaluateSynchron();
    evaluateVisible();
    evaluateEnabled();
  }

  /**
   * Always reports the consistent state.
   */
  void evaluateConsistent() {
    fireConsistentChanged(true);
  }

  /**
   * Always reports the synchron state.
   */
  void evaluateSynchron() {
    fireSynchronChanged(true);
  }

  /**
   * Evaluates the visibility and fires the appropriate event.
   * Visibility is governed by the two User Level properties:
   *  - MinUserLevel: If set, defines the minimum User Level that is required to see
   *    the control.
   *  - MaxUserLevel: If set, defines the maximum User Level above which the control
   *    is hidden.
   * Also, the visibility may be influenced by a visibility condition.
   */
  void evaluateVisible() {
    // A visibility condition that is false hides the control whatever the user level.
    if ((m_visibilityCondition != null) && !m_visibilityCondition.getState()) {
      fireVisibleChanged(false);
      return;
    }
    DAUserLevel l_userLevel = m_device.getUserLevel();
    DAUserLevel l_minUserLevel = m_configuration.getMinUserLevel();
    DAUserLevel l_maxUserLevel = m_configuration.getMaxUserLevel();

    // Both bounds are inclusive and a null bound is open. With min and max both set to the same
    // level L, the control is visible only at exactly L. With neither set, it is always visible.
    boolean l_ulGeMinUserLevel = (l_minUserLevel == null) || (l_userLevel.compareTo(l_minUserLevel) >= 0);
    boolean l_ulLeMaxUserLevel = (l_maxUserLevel == null) || (l_userLevel.compareTo(l_maxUserLevel) <= 0);

    boolean l_visible = l_ulGeMinUserLevel && l_ulLeMaxUserLevel;
    fireVisibleChanged(l_visible);
  }

  /**
   * Evaluates the enabled state and fires the appropriate event.
   * The method is only enabled if the enabled condition (if any) holds and the current
   * user level is greater or equal to the method's user level.
   */
  void evaluateEnabled() {
    // A false enabled condition disables the control before the user level is even looked at.
    if (m_enabledCondition != null) {
      boolean l_state = m_enabledCondition.getState();
      if (!l_state) {
        fireEnabledChanged(false);
        return;
      }
    }

    DAUserLevel l_userLevel = m_device.getUserLevel();
    DAUserLevel l_methodUserLevel = m_method.getUserLevel();
    // Equal levels enable the control. Only a device level below the method's level disables it.
    if (l_userLevel.compareTo(l_methodUserLevel) < 0) {
      fireEnabledChanged(false);
      return;
    }

    fireEnabledChanged(true);
  }

  /**
   * Listener for the device.
   */
  final class DeviceListener extends DADeviceListener {
    /**
     * If the device user level changes, the visibility & enable state changes.
     */
    public void userLevelChanged(final IDADevice source, final DAUserLevel userLevel) {
      // The user level feeds both evaluateVisible() and evaluateEnabled(), so both are re-fired.
      evaluateVisible();
      evaluateEnabled();
    }

    /**
     * If the device's online status changes, the synchron state is evaluated again.
     */
    public void onlineChanged(final IDADevice source, final boolean isOnline) {
      // evaluateSynchron() always reports true, so this only re-announces that state.
      evaluateSynchron();
    }
  }

  /**
   * Listener for the Visibility Condition.
   */
  final class VisibilityConditionListener extends DAConditionListener {

    /**
     * A change in availability or state re-runs the full visibility check.
     */
    public void availableChanged(final IDACidItem source, final boolean isAvailable) {
      evaluateVisible();
    }

    public void stateChanged(final IDACondition source, final boolean state) {
      evaluateVisible();
    }
  }

  /**
   * Listener for the enabled condition.
   */
  final class EnabledConditionListener  extends DAConditionListener {

    /**
     * A change in availability or state re-runs the full enabled check.
     */
    public void availableChanged(final IDACidItem source, final boolean isAvailable) {
      evaluateEnabled();
    }

    public void stateChanged(final IDACondition source, final boolean state) {
      evaluateEnabled();
    }
  }

  /**
   * Listener for the method.
   */
  final class MethodListener extends DAMethodListener {
    /* (non-Javadoc)
     * @see de.galrivio.sopas.device.api.DAElementBaseListener#availableChanged(de.galrivio.sopas.device.api.IDACidItem, boolean)
     */
    @Override
    public void availableChanged(final IDACidItem source, final boolean isAvailable) {
      super.availableChanged(source, isAvailable);
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.device.api.DAMethodListener#stateChanged(de.galrivio.sopas.device.api.IDAMethod, de.galrivio.sopas.device.api.DAMethodState)
     */
    @Override
    public void stateChanged(final IDAMethod source, final DAMethodState state) {
      super.stateChanged(source, state);
    }
  }
}
