/*
 * Describes integer types whose default, minimum and maximum sit in the property map as Long
 * values. The builder setters take primitive long, which autoboxes to Long, so values set through
 * them match the getters' casts.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.INumberType;

import java.util.Map;

/**
 * Enthält die Beschreibung eines Typs, der {@code long} Zahlen abbilden kann.<br>
 * Enthaltene Eigenschaften:
 * <table summary="">
 *     <tr><td>{@code DefaultValue}</td><td>Erweiterte Eigenschaft (CDF: Default[D%d]): Default-Wert.</td></tr>
 *     <tr><td>{@code MinValue}</td><td>Erweiterte Eigenschaft (CDF: Min[D%d]): Minimum.</td></tr>
 *     <tr><td>{@code MaxValue}</td><td>Erweiterte Eigenschaft (CDF: Max[D%d]): Maximum.</td></tr>
 * </table>
 */
public abstract class LongType extends IntegerNumberType implements INumberType {
    LongType(Map<String, ? super Object> properties) {
        super(properties);
    }

    @Override
    public final Number getDefaultValue() {
        // Subclass default maps must also store Long, as LIntType does with 0L, Long.MIN_VALUE and
        // Long.MAX_VALUE; an Integer there would throw ClassCastException.
        return (Long) getProperties().get("DefaultValue");
    }

    @Override
    public final Number getMaxValue() {
        return (Long) getProperties().get("MaxValue");
    }

    @Override
    public final Number getMinValue() {
        return (Long) getProperties().get("MinValue");
    }

    /**
     * Setters return this cast to B so chained calls keep the concrete builder type.
     */
    public static abstract class Builder<P extends LongType, B extends LongType.Builder<?,?>> extends IntegerNumberType.Builder<LongType, LongType.Builder<?,?>> {
        Builder(Map<String, ? super Object> properties) {
            super(properties);
        }

        @SuppressWarnings("unchecked")
        public final B defaultValue(long value) {
            getProperties().put("DefaultValue", value);
            return (B)this;
        }

        @SuppressWarnings("unchecked")
        public final B minValue(long value) {
            // Example: new LIntType.Builder().minValue(-10) stores Long -10 in place of
            // Long.MIN_VALUE, and getMinValue returns it.
            getProperties().put("MinValue", value);
            return (B)this;
        }

        @SuppressWarnings("unchecked")
        public final B maxValue(long value) {
            getProperties().put("MaxValue", value);
            return (B)this;
        }
    }
}
