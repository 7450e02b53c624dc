/*
 * Identifies each connection kind; declaration order is the sort order used by
 * CommunicationComponent.compareTo.
 */
package de.galrivio.sopas.etlogic.scanwizard.commcomponents;

import de.galrivio.sopas.resources.ResourceDriver;

public enum CommunicationComponentId
{
  COLA_ETHERNET, COLA2_ETHERNET, COLA_USB, COLA2_USB, COLA_SERIAL, IO_LINK, HIPERFACE, SERIAL_LINK, OD_SERIES, TALREVIA_TCP;

  

  /**
   * Builds the resource key from the constant name, e.g. CommunicationComponent.IO_LINK.name.
   */
  public String getLocalizedName()
  {
    return ResourceDriver.getResourceDriver(CommunicationComponent.class).getString("CommunicationComponent." + name() + ".name");
  }
}
