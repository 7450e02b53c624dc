/*
 * Narrows the generic value descriptor to Boolean through covariant return types, so writable and
 * read-only values come back as Boolean-specific types.
 */
package de.galrivio.sopas.idefix.binding.api.descriptors;

import de.galrivio.sopas.idefix.binding.api.properties.IDFXBooleanValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyBooleanValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

/**
 * Extends the plain value descriptor, not the number descriptor, so it offers no getRange.
 */
public interface IDFXBooleanDescriptor extends IDFXValueDescriptor<Boolean> {

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXBooleanValue createValue(IDFXTrigger trigger);

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXBooleanValue createValue();

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXReadOnlyBooleanValue createReadOnlyValue();
}
