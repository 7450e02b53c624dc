package de.galrivio.sopas.idefix.binding.api.descriptors;

import de.galrivio.sopas.idefix.binding.api.IDFXRange;

/**
 * T must be Number and Comparable, so the bounds of a range can be compared with a value.
 */
public interface IDFXNumberDescriptor<T extends Number & Comparable<T>> extends IDFXValueDescriptor<T> {

    /**
     * @return Range containing the allowed values for a number
     */
    IDFXRange<T> getRange();
}
