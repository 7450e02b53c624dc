/*
 * Narrows the generic number descriptor to Double, so both value factories and getRange return
 * Double-specific types, letting callers use them without casting.
 */
package de.galrivio.sopas.idefix.binding.api.descriptors;

import de.galrivio.sopas.idefix.binding.api.IDFXRange;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXDoubleValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyDoubleValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

/**
 * Double meets the Number and Comparable bound of IDFXNumberDescriptor, so getRange yields an
 * IDFXRange of Double.
 */
public interface IDFXDoubleDescriptor extends IDFXNumberDescriptor<Double> {

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXReadOnlyDoubleValue createReadOnlyValue();

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXDoubleValue createValue(IDFXTrigger trigger);

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXDoubleValue createValue();

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXRange<Double> getRange();
}
