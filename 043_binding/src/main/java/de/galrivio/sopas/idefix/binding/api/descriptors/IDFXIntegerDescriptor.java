/*
 * Narrows the generic number descriptor to Integer, so both value factories and getRange return
 * Integer-specific types, letting callers use them without casting.
 */
package de.galrivio.sopas.idefix.binding.api.descriptors;

import de.galrivio.sopas.idefix.binding.api.IDFXRange;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXIntegerValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyIntegerValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

/**
 * Integer meets the Number and Comparable bound of IDFXNumberDescriptor, so getRange yields an
 * IDFXRange of Integer.
 */
public interface IDFXIntegerDescriptor extends IDFXNumberDescriptor<Integer> {

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXReadOnlyIntegerValue createReadOnlyValue();

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXIntegerValue createValue(IDFXTrigger trigger);

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXIntegerValue createValue();

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXRange<Integer> getRange();
}
