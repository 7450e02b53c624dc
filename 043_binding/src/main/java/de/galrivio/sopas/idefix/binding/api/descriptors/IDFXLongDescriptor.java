/*
 * Narrows the generic number descriptor to Long, so both value factories and getRange return
 * Long-specific types, letting callers skip casts.
 */
package de.galrivio.sopas.idefix.binding.api.descriptors;

import de.galrivio.sopas.idefix.binding.api.IDFXRange;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXLongValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyLongValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

/**
 * Long meets the Number and Comparable bound of IDFXNumberDescriptor, so getRange yields an
 * IDFXRange of Long.
 */
public interface IDFXLongDescriptor extends IDFXNumberDescriptor<Long> {

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXReadOnlyLongValue createReadOnlyValue();

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXLongValue createValue(IDFXTrigger trigger);

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXLongValue createValue();

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXRange<Long> getRange();
}
