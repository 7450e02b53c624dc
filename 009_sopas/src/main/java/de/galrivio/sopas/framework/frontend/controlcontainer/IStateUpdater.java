package de.galrivio.sopas.framework.frontend.controlcontainer;

/**
 * Interface with single method "fireStates" which has to be implemented
 * from all classes delivering consistent, synchron or visible states.
 */
interface IStateUpdater {

  /**
   * fire actual state of gui component.
   * 
   */
  public abstract void fireStates();

}
