package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

/**
 * Neither method takes a listener, so each implementation holds the one it manages.
 */
public interface IListenerProxy
{
  /** Adds a listener. */
  void addListener();
  /** Removes a listener. */
  void removeListener();
}
