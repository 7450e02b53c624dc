package de.galrivio.sopas.control.api;

import java.util.List;

/**
 * Implementations of {@link DAUnitSelectorListener} are noticed
 * about changes in the set of available units as well as about
 * changed of the current unit. The respective notification
 * methods are called on the GUI thread.
 */
public abstract class DAUnitSelectorListener {

  /**
   * This method is called whenever the current unit has changed.
   *
   * @param unit the new current unit
   */
  public abstract void currentUnitChanged(DAUnit unit);

  /**
   * This method is called whenever the set of available units
   * has changed.
   *
   * @param units the new set of available units
   */
  public abstract void availableUnitsChanged(List<DAUnit> units);
}
