package de.galrivio.sopas.idefix.binding.api.properties;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;

/**
 * Writable enum value; T must be an enum type.
 */
public interface IDFXEnumValue<T extends Enum<T>> extends IDFXValue<T>, IDFXReadOnlyEnumValue<T> {
    /**
     * Gets the value property
     * @return the value property
     */
    @Override
    ObjectProperty<T> valueProperty();

    /**
     * Sets a value of type T
     *
     * @param value value to set
     */
    @Override
    void setValue(final T value);

    /**
     * Narrowed from the read-only parent so the formatted text can be written or bound.
     */
    @Override
    StringProperty formattedValueProperty();

    /**
     * Sets the value through its text form.
     */
    void setFormattedValue(String formattedValue);
}
