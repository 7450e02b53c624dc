package de.galrivio.sopas.idefix.binding.api.properties;

import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNumberDescriptor;
import de.galrivio.sopas.idefix.binding.api.units.IDFXUnitSelector;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.util.StringConverter;

import javax.annotation.Nonnull;

public interface IDFXReadOnlyNumberValue<T extends Number & Comparable<T>> extends IDFXReadOnlyValue<T> {

    /**
     * Left as the general ReadOnlyProperty<T> so subtypes such as BigInteger can narrow it.
     */
    @Override
    ReadOnlyProperty<T> valueProperty();

    /**
     * Redeclared so the return type reads as T.
     */
    @Override
    T getValue();

    /**
     * Gets the value as a number property.
     * The number property can be useful for property binding.
     * @return the number property
     */
    ReadOnlyProperty<Number> numberProperty();

    /**
     * Gets the current Number value
     * @return the current Number value
     */
    Number getNumber();

    /** {@inheritDoc} */
    @Override
    IDFXNumberDescriptor<T> getDescriptor();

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
     * Sets the unit selector
     *
     * @param unitSelector the unit selector to be set
     */
    void setUnitSelector(@Nonnull final IDFXUnitSelector unitSelector);

    /**
     * Gets the unit selector
     * @return the unit selector
     */
    IDFXUnitSelector getUnitSelector();

    /**
     * Gets the stringConverter property
     * @return the stringConverter property
     */
    ObjectProperty<StringConverter<Number>> stringConverterProperty();

    /**
     * Sets the string converter
     *
     * @param converter the string converter to be set
     */
    void setStringConverter(@Nonnull final StringConverter<Number> converter);

    /**
     * Gets the string converter
     * @return the string converter
     */
    StringConverter<Number> getStringConverter();

}
