/*
 * Lists the unit systems on offer and reads or sets the one applied globally.
 */
package de.galrivio.sopas.et.swinggui.multiview.services.interfaces;

import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;

public interface IUnitSwitch
{
  public static final String ROLE = "UnitSwitch";

  public IUnitSystem[] getAvailableUnitSystems();

  public IUnitSystem getGlobalUnitSystem();

  public void setGlobalUnitSystem(IUnitSystem system);
  
}
