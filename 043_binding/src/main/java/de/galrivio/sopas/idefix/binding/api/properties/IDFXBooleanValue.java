/*
 * Writable boolean value that adds setters for both the value and its formatted text to the
 * read-only view.
 */
package de.galrivio.sopas.idefix.binding.api.properties;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.StringProperty;

public interface IDFXBooleanValue extends IDFXValue<Boolean>, IDFXReadOnlyBooleanValue {
    @Override
    BooleanProperty valueProperty();

    /** {@inheritDoc} */
    @Override
    void setValue(final Boolean value);

    /**
     * Narrows the read-only string property to a writable one.
     */
    @Override
    StringProperty formattedValueProperty();

    void setFormattedValue(String formattedValue);
}
