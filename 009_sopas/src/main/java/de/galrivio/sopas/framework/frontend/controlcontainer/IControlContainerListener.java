package de.galrivio.sopas.framework.frontend.controlcontainer;

/**
 * listener interface for event from control group.
 */
public interface IControlContainerListener {
  /**
   * called if consistent state of control group is changed.
   * 
   * @param isConsistent
   *          isConsistent
   */
  void consistentChanged(boolean isConsistent);

  /**
   * called if synchron state of control group is changed.
   * 
   * @param isSynchron
   *          isSynchron
   */
  void synchronChanged(boolean isSynchron);

  /**
   * called when visibility changes.
   * 
   * @param isVisible
   *          isVisible
   */
  void visibleChanged(boolean isVisible);

}
