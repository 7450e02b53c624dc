package de.galrivio.sopas.framework.frontend.controlcontainer;

/**
 * listener interface to receive notification from ControlGroupPolicy.
 */
public interface IControlGroupPolicyListener {
  /**
   * Called on change of consistent status.
   * 
   * @param isConsistent
   *          true when control group is consistent
   */
  void consistentChanged(boolean isConsistent);

  /**
   * Called on change of synchron status.
   * 
   * @param isSynchron
   *          true when control group is synchronous
   */
  void synchronChanged(boolean isSynchron);

  /**
   * Called on change od visible status.
   * 
   * @param isVisible
   *          true when visible, false else
   */
  void visibleChanged(boolean isVisible);

}
