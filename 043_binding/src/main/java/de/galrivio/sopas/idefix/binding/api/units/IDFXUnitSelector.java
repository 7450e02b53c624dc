package de.galrivio.sopas.idefix.binding.api.units;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;

/**
 * A unit selector offers a (restricted) list of units and allows to choose one of these at a time.
 */
public interface IDFXUnitSelector {
  /**
   * The property for the currently selected unit or {@code null} if no unit is selected.
   * <p>
   * The current unit must be element of the offered units (see {@link #getUnits() offered units}).
   * </p>
   */
  ObjectProperty<IDFXUnit> currentUnitProperty();

  /**
   * @return Returns a list of all units currently offered.
   */
  ObservableList<IDFXUnit> getUnits();

  /**
   * Sets the specified unit as default for a given unit system. If a unit has been registered as default, this unit is
   * chosen whenever the {@code unitSystem} is enabled.
   * 
   * @param unitSystem The unit system.
   * @param unit The unit to use.
   */
  void setAsDefault(DFXUnitSystem unitSystem, IDFXUnit unit);
}
