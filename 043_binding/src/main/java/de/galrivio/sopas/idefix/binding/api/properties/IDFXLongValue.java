package de.galrivio.sopas.idefix.binding.api.properties;

import javafx.beans.property.LongProperty;

/**
 * Writable Long value; adds a primitive long setter and property.
 */
public interface IDFXLongValue extends IDFXNumberValue<Long>, IDFXReadOnlyLongValue {
    /** {@inheritDoc} */
    @Override
    LongProperty longProperty();

    /**
     * Sets a value of type long
     *
     * @param value the value to be set
     */
    void setLong(final long value);
}
