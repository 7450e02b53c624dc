package de.galrivio.sopas.control.api;

import java.util.List;

/**
 * {@link IDAUnitSelector} contains a list of all selectable
 * units. In addition one of these units is the current unit.
 */

public interface IDAUnitSelector {

  /**
   * @return the current unit
   */
  public DAUnit getCurrentUnit();

  /**
   * Sets the current unit. The unit must be part of the list
   * of available units. I.e. it must be returned by
   * {@link #getAvailableUnits()}.
   *
   * @param unit the new current unit.
   */
  public void setCurrentUnit(final DAUnit unit);

  /**
   * @return the list of available units.
   */
  public List<DAUnit> getAvailableUnits();

  /**
   * Add the provided listener to the listener list.
   *
   * @param listener the listener to be added.
   */
  public void addUnitSelectorListener(final DAUnitSelectorListener listener);

  /**
   * Remove the provided listener from the listener list.
   *
   * @param listener the listener to be removed.
   */
  public void removeUnitSelectorListener(final DAUnitSelectorListener listener);
}
