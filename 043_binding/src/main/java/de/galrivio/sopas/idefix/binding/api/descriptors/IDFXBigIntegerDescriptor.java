/*
 * Narrows the generic number descriptor to BigInteger, so createValue, createReadOnlyValue and
 * getRange return BigInteger-specific value and range types without casting.
 */
package de.galrivio.sopas.idefix.binding.api.descriptors;

import de.galrivio.sopas.idefix.binding.api.IDFXRange;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXBigIntegerValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyBigIntegerValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

import java.math.BigInteger;

/**
 * BigInteger meets the Number and Comparable bound that IDFXNumberDescriptor places on its type
 * parameter, which is why it can reuse the number descriptor's range contract.
 */
public interface IDFXBigIntegerDescriptor extends IDFXNumberDescriptor<BigInteger>{

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXReadOnlyBigIntegerValue createReadOnlyValue();

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXBigIntegerValue createValue(IDFXTrigger trigger);

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXBigIntegerValue createValue();

    /**
     * {@inheritDoc}
     */
    @Override
    IDFXRange<BigInteger> getRange();
}
