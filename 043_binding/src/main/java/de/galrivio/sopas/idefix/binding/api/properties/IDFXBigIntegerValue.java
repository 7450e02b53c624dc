/*
 * Writable BigInteger value that joins the generic number-value setters with the read-only
 * BigInteger view.
 */
package de.galrivio.sopas.idefix.binding.api.properties;

import java.math.BigInteger;

import javafx.beans.property.ObjectProperty;

public interface IDFXBigIntegerValue extends IDFXNumberValue<BigInteger>, IDFXReadOnlyBigIntegerValue {
    /**
     * Narrows the read-only property to a writable ObjectProperty.
     */
    @Override
    ObjectProperty<BigInteger> valueProperty();

    /** {@inheritDoc} */
    @Override
    void setValue(final BigInteger value);
}
