/*
 * Writable double value that adds a primitive setter beside the generic number-value setters.
 */
package de.galrivio.sopas.idefix.binding.api.properties;

import javafx.beans.property.DoubleProperty;

public interface IDFXDoubleValue extends IDFXNumberValue<Double>, IDFXReadOnlyDoubleValue {
    /** {@inheritDoc} */
    @Override
    DoubleProperty doubleProperty();

    void setDouble(final double value);
}
