package de.galrivio.sopas.idefix.binding.api.properties;

import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXEnumDescriptor;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.util.StringConverter;

import javax.annotation.Nonnull;

public interface IDFXReadOnlyEnumValue<T extends Enum<T>> extends IDFXReadOnlyValue<T> {

    /**
     * Gets the value property
     * @return the value property
     */
    @Override
    ReadOnlyObjectProperty<T> valueProperty();

    /**
     * Gets the property value of type T
     * @return the property value
     */
    @Override
    T getValue();

    /** {@inheritDoc} */
    @Override
    IDFXEnumDescriptor<T> getDescriptor();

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
