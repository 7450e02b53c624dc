/*
 * Hands out, checks and closes the single device-compare window.
 */
package de.galrivio.sopas.etlogic.compare;

public interface IDeviceCompareWindowManager
{
  IDeviceCompareWindow getDeviceCompareWindow();

  boolean isDeviceCompareWindowOpen();

  void closeDeviceCompareWindow();
}
