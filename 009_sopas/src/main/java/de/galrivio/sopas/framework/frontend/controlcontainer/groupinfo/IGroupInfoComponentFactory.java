package de.galrivio.sopas.framework.frontend.controlcontainer.groupinfo;

import de.galrivio.sopas.framework.common.IDeviceObject;

import java.awt.Component;

/**
 * {@link IGroupInfoComponentFactory} is a SPI that can be used to provide a
 * specialized on-screen-help component.
 * 
 */
public interface IGroupInfoComponentFactory {

  /**
   * Creates an on-screen-help component.
   * 
   * @param onScrHelpTxt
   *          is the message string describing the reason for why the component
   *          is disabled.
   * @param device
   *          to get information about the current state of the device.
   * @return the created on-screen-help component.
   */
  Component createOnScrHelpWText(String onScrHelpTxt, IDeviceObject device);
}
