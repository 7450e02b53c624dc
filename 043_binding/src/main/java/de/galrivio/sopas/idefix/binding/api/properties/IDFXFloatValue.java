package de.galrivio.sopas.idefix.binding.api.properties;

import javafx.beans.property.FloatProperty;

/**
 * Writable Float value; adds a primitive float setter and property.
 */
public interface IDFXFloatValue extends IDFXNumberValue<Float>, IDFXReadOnlyFloatValue {
    /**
     * {@inheritDoc}
     */
    @Override
    FloatProperty floatProperty();

    /**
     * Sets a value of type float
     *
     * @param value the value to be set
     */
    void setFloat(final float value);
}
