package de.galrivio.sopas.idefix.binding.api.properties;

import javafx.beans.property.StringProperty;

/**
 * StringProperty is both Property<String> and ReadOnlyStringProperty, satisfying both parents.
 */
public interface IDFXStringValue extends IDFXValue<String>, IDFXReadOnlyStringValue {

    /**
     * Gets the string property
     * @return the string property
     */
    @Override
    StringProperty valueProperty();

    /**
     * Sets a value of type String
     *
     * @param value value to set
     */
    @Override
    void setValue(final String value);
}
