/*
 * Narrows the generic number descriptor to Float, so both value factories and getRange return
 * Float-specific types, letting callers skip casts.
 */
package de.galrivio.sopas.idefix.binding.api.descriptors;

import de.galrivio.sopas.idefix.binding.api.IDFXRange;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXFloatValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyFloatValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

/**
 * Float meets the Number and Comparable bound of IDFXNumberDescriptor, so getRange yields an
 * IDFXRange of Float.
 */
public interface IDFXFloatDescriptor extends IDFXNumberDescriptor<Float> {

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXReadOnlyFloatValue createReadOnlyValue();

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXFloatValue createValue(IDFXTrigger trigger);

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXFloatValue createValue();

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXRange<Float> getRange();
}
