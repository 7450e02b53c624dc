package de.galrivio.sopas.idefix.binding.api.descriptors;

import de.galrivio.sopas.idefix.binding.api.properties.IDFXEnumValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyEnumValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

/**
 * values() may return only a subset of the enum constants, when the device supports fewer choices.
 * Do not assume it holds every constant of T. Unmatched names fall back to ordinal zero or to the
 * first choice.
 */
public interface IDFXEnumDescriptor<T extends Enum<T>> extends IDFXValueDescriptor<T> {

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXEnumValue<T> createValue(IDFXTrigger trigger);

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXEnumValue<T> createValue();

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXReadOnlyEnumValue<T> createReadOnlyValue();

    /**
     * Returns the enum constants possible for this property. Usually this array should contain all
     * possible choices, but in some cases only a subset of choices is supported by this device.
     *
     * @return Array of enum constants that are supported by this property
     */
    T[] values();

    /**
     * @return the configured converter
     */
    IDFXEnumConverter<T> getEnumConverter();
}
