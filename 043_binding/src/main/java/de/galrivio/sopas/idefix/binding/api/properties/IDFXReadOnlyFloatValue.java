package de.galrivio.sopas.idefix.binding.api.properties;

import javafx.beans.property.ReadOnlyFloatProperty;

/**
 * Adds a primitive float view next to the boxed Float value.
 */
public interface IDFXReadOnlyFloatValue extends IDFXReadOnlyNumberValue<Float> {
    /**
     * Gets the float property
     * @return the float property
     */
    ReadOnlyFloatProperty floatProperty();

    /**
     * Gets the current value of the property
     * @return the current value of the property
     */
    float getFloat();
}
