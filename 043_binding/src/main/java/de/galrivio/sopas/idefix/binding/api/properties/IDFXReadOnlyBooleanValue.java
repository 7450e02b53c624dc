package de.galrivio.sopas.idefix.binding.api.properties;

import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXBooleanDescriptor;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.util.StringConverter;

import javax.annotation.Nonnull;

/**
 * Read-only Boolean value with formatted text and a replaceable string converter.
 */
public interface IDFXReadOnlyBooleanValue extends IDFXReadOnlyValue<Boolean> {
    /**
     * ReadOnlyBooleanProperty is a ReadOnlyProperty<Boolean>, so this is a valid narrowing.
     */
    @Override
    ReadOnlyBooleanProperty valueProperty();

    /**
     * Stays boxed to match IDFXReadOnlyValue<Boolean>.
     */
    @Override
    Boolean getValue();

    /** {@inheritDoc} */
    @Override
    IDFXBooleanDescriptor getDescriptor();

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
    ObjectProperty<StringConverter<Boolean>> stringConverterProperty();

    /**
     * Sets the string converter
     *
     * @param converter the string converter to be set
     */
    void setStringConverter(@Nonnull final StringConverter<Boolean> converter);

    /**
     * Gets the string converter
     * @return the string converter
     */
    StringConverter<Boolean> getStringConverter();
}
