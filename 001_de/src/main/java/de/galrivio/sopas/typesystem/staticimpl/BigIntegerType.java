/*
 * Base for integer number types whose default, minimum and maximum are BigInteger values.
 * Subclasses pass their starting properties to the Builder, whose setters store under
 * "DefaultValue", "MinValue" and "MaxValue", and the getters read those keys back as Number.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import java.math.BigInteger;
import java.util.Map;

@SuppressWarnings("deprecation")
public abstract class BigIntegerType extends IntegerNumberType {

    BigIntegerType(Map<String, ? super Object> properties) {
        super(properties);
    }

    @Override
    public final Number getDefaultValue() {
        // Each getter casts to BigInteger, so the map must hold BigInteger under these keys; a
        // missing key yields null, while any other boxed type throws ClassCastException.
        return (BigInteger) getProperties().get("DefaultValue");
    }

    @Override
    public final Number getMaxValue() {
        return (BigInteger) getProperties().get("MaxValue");
    }

    @Override
    public final Number getMinValue() {
        return (BigInteger) getProperties().get("MinValue");
    }

    public static abstract class Builder<P extends BigIntegerType, B extends Builder<?, ?>> extends
            IntegerNumberType.Builder<BigIntegerType, Builder<?, ?>> {

        Builder(Map<String, ? super Object> properties) {
            super(properties);
        }

        public final B defaultValue(BigInteger value) {
            getProperties().put("DefaultValue", value);
            return (B) this;
        }

        public final B minValue(BigInteger value) {
            getProperties().put("MinValue", value);
            return (B) this;
        }

        public final B maxValue(BigInteger value) {
            getProperties().put("MaxValue", value);
            return (B) this;
        }
    }

}
