package de.galrivio.sopas.idefix.binding.api.properties;

import javafx.beans.property.ReadOnlyIntegerProperty;

/**
 * Adds a primitive int view next to the boxed Integer value.
 */
public interface IDFXReadOnlyIntegerValue extends IDFXReadOnlyNumberValue<Integer> {
    /**
     * Gets the integer property
     * @return the integer property
     */
    ReadOnlyIntegerProperty intProperty();

    /**
     * Gets the current value of the integer property
     * @return current value of the property
     */
    int getInt();
}
