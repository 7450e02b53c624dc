package de.galrivio.sopas.idefix.binding.api.units;

import java.text.NumberFormat;
import java.util.List;

import javafx.util.StringConverter;

/**
 * Factory for unit related components like {@link IDFXUnitSelector unit selectors} or {@link IDFXUnit units}.
 */
public interface IDFXUnitFactory {
  /**
   * Creates a new unit.
   * 
   * @param label The label of the unit to create.
   * @param converter The string converter that converts from number to text.
   * @param unitSystems The unit system(s) the unit supports.
   * 
   * @return The newly created {@link IDFXUnit unit}.
   */
  IDFXUnit createUnit(String label, StringConverter<Number> converter, DFXUnitSystem... unitSystems);

  /**
   * Creates a new unit for a constant conversion rate.
   * 
   * @param label The label of the unit to create.
   * @param format The number format to use for string conversions.
   * @param unitSystems The unit system(s) the unit supports.
   * 
   * @return The newly created {@link IDFXUnit unit}.
   */
  IDFXUnit createConstantUnit(String label, NumberFormat format, DFXUnitSystem... unitSystems);

  /**
   * Creates a new unit for a linear conversion rate.
   * 
   * @param label The label of the unit to create.
   * @param format The number format to use for string conversions.
   * @param factor The linear factor to apply. {@code value = factor * x + offset }
   * @param offset The offset to apply. {@code value = factor * x + offset }
   * @param unitSystems The unit system(s) the unit supports.
   * 
   * @return The newly created {@link IDFXUnit unit}.
   */
  IDFXUnit createLinearUnit(String label, NumberFormat format, double factor, double offset, DFXUnitSystem... unitSystems);

  /**
   * Creates a new unit selector.
   * 
   * @param units The units the selector offers to the user.
   * 
   * @return The newly created unit selector.
   */
  IDFXUnitSelector createUnitSelector(List<IDFXUnit> units);
}
