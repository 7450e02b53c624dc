/*
 * Read-only BigInteger number value that narrows the value property to ReadOnlyObjectProperty and
 * getValue to BigInteger.
 */
package de.galrivio.sopas.idefix.binding.api.properties;

import java.math.BigInteger;

import javafx.beans.property.ReadOnlyObjectProperty;

public interface IDFXReadOnlyBigIntegerValue extends IDFXReadOnlyNumberValue<BigInteger> {
    @Override
    ReadOnlyObjectProperty<BigInteger> valueProperty();

    @Override
    BigInteger getValue();
}
