package de.galrivio.sopas.idefix.binding.api.properties;

import javafx.beans.property.ReadOnlyDoubleProperty;

/**
 * Adds a primitive double view next to the boxed Double value, avoiding unboxing.
 */
public interface IDFXReadOnlyDoubleValue extends IDFXReadOnlyNumberValue<Double> {

    /**
     * Gets the double property
     * @return the double property
     */
    ReadOnlyDoubleProperty doubleProperty();

    /**
     * Gets the current double value
     * @return the current double value
     */
    double getDouble();
}
