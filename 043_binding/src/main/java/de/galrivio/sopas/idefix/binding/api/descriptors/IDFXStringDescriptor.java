package de.galrivio.sopas.idefix.binding.api.descriptors;

import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyStringValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXStringValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

/**
 * Strings have no range. Their limits are a maximum number of characters and a fixed-length flag,
 * both reported by this descriptor.
 */
public interface IDFXStringDescriptor extends IDFXValueDescriptor<String> {

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXStringValue createValue(IDFXTrigger trigger);

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXStringValue createValue();

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXReadOnlyStringValue createReadOnlyValue();

    /**
     * @return true if the length of the string has a fixed length, false if not.
     */
    boolean isFixedLength();

    /**
     * @return the maximum number of characters, the string can contain
     */
    int getMaxLength();
}
