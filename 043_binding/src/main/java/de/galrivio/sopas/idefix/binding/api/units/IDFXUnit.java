package de.galrivio.sopas.idefix.binding.api.units;

import java.util.Set;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.util.StringConverter;

/**
 * A unit enables display of a number in a specific unit, for example meters, kilograms or degrees Celsius.
 * <p>
 * A unit may apply conversion functions to convert a value in meters into miles. A unit is unique identified by its
 * {@link #getLabel() label}.
 * </p>
 * <p>
 * All properties of this unit do not change. However the {@link #getStringConverter() string converter} may change in
 * order to use another {@link java.text.NumberFormat format}.
 * </p>
 */
public interface IDFXUnit {
  /**
   * @return Returns the string converter for the represented unit. The converter applies unit-specific conversions like
   *         metric-imperial conversions.
   */
  StringConverter<Number> getStringConverter();

  /**
   * @return Returns a property that holds the string converter for the represented unit. The converter applies
   *         unit-specific conversions like metric-imperial conversions.
   */
  ReadOnlyObjectProperty<StringConverter<Number>> stringConverterProperty();

  /**
   * @return Returns the label of this unit. The label is English and not localized.
   */
  String getLabel();

  /**
   * @return Returns a property that holds the label of this unit. The label is English and not localized.
   */
  ReadOnlyStringProperty labelProperty();

  /**
   * @return Returns the unit systems that support this unit.
   */
  Set<DFXUnitSystem> getUnitSystems();
}
