package de.galrivio.sopas.idefix.binding.api.properties;

import javafx.beans.property.IntegerProperty;

/**
 * Writable Integer value; adds a primitive int setter and property.
 */
public interface IDFXIntegerValue extends IDFXNumberValue<Integer>, IDFXReadOnlyIntegerValue {
    /**
     * {@inheritDoc}
     */
    @Override
    IntegerProperty intProperty();

    /**
     * Sets a value of type int
     *
     * @param value the value to be set
     */
    void setInt(final int value);
}
