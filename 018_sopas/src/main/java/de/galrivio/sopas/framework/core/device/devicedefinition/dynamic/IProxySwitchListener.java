/*
 * Callback through which EventProxy's switch listeners learn that it now hosts a different event.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic;

public interface IProxySwitchListener{
  public void proxySwitched(boolean isSecondary);

}
