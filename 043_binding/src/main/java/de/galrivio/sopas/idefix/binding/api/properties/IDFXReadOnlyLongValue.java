package de.galrivio.sopas.idefix.binding.api.properties;

import javafx.beans.property.ReadOnlyLongProperty;

/**
 * Adds a primitive long view next to the boxed Long value.
 */
public interface IDFXReadOnlyLongValue extends IDFXReadOnlyNumberValue<Long> {
    /**
     * Gets the long property
     * @return the long property
     */
    ReadOnlyLongProperty longProperty();

    /**
     * Gets the current value of the long property
     * @return the current value of the property
     */
    long getLong();
}
