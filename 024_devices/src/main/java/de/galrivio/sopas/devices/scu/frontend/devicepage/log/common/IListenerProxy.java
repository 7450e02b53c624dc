package de.galrivio.sopas.devices.scu.frontend.devicepage.log.common;

/**
 * 
 * ListenerProxy is a small interface to solve some low-level-problems when
 * using listener. VariableListenerProxy uses this abstract interface.
 * ChannelListenerProxy implements it. <BR> 
 * 
 */
public interface IListenerProxy
{
  /**
   * attach this proxy-class to the observer
   * */
  public void addListener();

  /**
   * detach this proxy-class from the observer
   * */
  public void removeListener();
}// public interface IListenerProxy
