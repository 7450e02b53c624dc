package de.galrivio.sopas.idefix.binding.api.properties;

import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNodeDescriptor;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.util.StringConverter;

import javax.annotation.Nonnull;

public interface IDFXReadOnlyNodeValue<T> extends IDFXReadOnlyValue<T> {

    /**
     * Gets the value property
     * @return the value property
     */
    @Override
    ReadOnlyObjectProperty<T> valueProperty();

    /**
     * Gets the value of the property
     * @return the value of the property
     */
    @Override
    T getValue();

    /** {@inheritDoc} */
    @Override
    IDFXNodeDescriptor<T> getDescriptor();

    /**
     * Gets the formattedValue property
     * @return the formattedValue property
     */
    ReadOnlyStringProperty formattedValueProperty();

    /**
     * Gets the formattedValue value
     * @return the formattedValue value
     */
    String getFormattedValue();

    /**
     * Gets the stringConverter property
     * @return the stringConverter property
     */
    ObjectProperty<StringConverter<T>> stringConverterProperty();

    /**
     * Sets the string converter
     *
     * @param converter the string converter to be set
     */
    void setStringConverter(@Nonnull final StringConverter<T> converter);

    /**
     * Gets the string converter
     * @return the string converter
     */
    StringConverter<T> getStringConverter();
}
