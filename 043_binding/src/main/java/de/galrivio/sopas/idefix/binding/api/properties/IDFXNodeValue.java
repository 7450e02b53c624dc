/*
 * Writable value of any type T that adds setters for the value and for its formatted text to the
 * read-only view.
 */
package de.galrivio.sopas.idefix.binding.api.properties;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;

public interface IDFXNodeValue<T> extends IDFXValue<T>, IDFXReadOnlyNodeValue<T> {
    @Override
    ObjectProperty<T> valueProperty();

    @Override
    void setValue(final T value);

    /** {@inheritDoc} */
    @Override
    StringProperty formattedValueProperty();

    void setFormattedValue(final String formattedValue);
}
