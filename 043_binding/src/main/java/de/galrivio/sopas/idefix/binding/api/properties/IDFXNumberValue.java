package de.galrivio.sopas.idefix.binding.api.properties;

import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;

/**
 * Writable number value limited to types that are both Number and Comparable, exposing each value
 * through a typed property and a Number property.
 */
public interface IDFXNumberValue<T extends Number & Comparable<T>> extends IDFXValue<T>, IDFXReadOnlyNumberValue<T> {
    @Override
    Property<T> valueProperty();

    @Override
    void setValue(final T value);

    @Override
    Property<Number> numberProperty();

    /**
     * Accepts any Number, while setValue needs exactly T.
     */
    void setNumber(final Number number);

    /** {@inheritDoc} */
    @Override
    StringProperty formattedValueProperty();

    void setFormattedValue(final String formattedValue);
}
