/*
 * Describes integer types whose default, minimum and maximum sit in the shared property map as
 * Integer values. Builder setters write these three keys and the final getters read them back, so
 * each subclass must store only Integer objects there.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.INumberType;

import java.util.Map;

/**
 * Enthält die Beschreibung eines ganzzahligen, aritmetischen Datentyps.<br>
 * Enthaltene Eigenschaften:
 * <table summary="">
 *     <tr><td>{@code DefaultValue}</td><td>Erweiterte Eigenschaft (CDF: Default[D%d]): Default-Wert.</td></tr>
 *     <tr><td>{@code MinValue}</td><td>Erweiterte Eigenschaft (CDF: Min[D%d]): Minimum.</td></tr>
 *     <tr><td>{@code MaxValue}</td><td>Erweiterte Eigenschaft (CDF: Max[D%d]): Maximum.</td></tr>
 * </table>
 */
public abstract class IntegerType extends IntegerNumberType implements INumberType {
    /**
     * Package-private, so only classes in this package can extend it.
     */
    IntegerType(Map<String, ? super Object> properties) {
        super(properties);
    }

    @Override
    public final Number getDefaultValue() {
        // A value of another boxed type, such as Short, throws ClassCastException here; a missing
        // key gives null.
        return (Integer) getProperties().get("DefaultValue");
    }

    @Override
    public final Number getMaxValue() {
        return (Integer) getProperties().get("MaxValue");
    }

    @Override
    public final Number getMinValue() {
        return (Integer) getProperties().get("MinValue");
    }

    public static abstract class Builder<P extends IntegerType, B extends IntegerType.Builder<?,?>> extends IntegerNumberType.Builder<IntegerType, IntegerType.Builder<?,?>> {
        Builder(Map<String, ? super Object> properties) {
            super(properties);
        }

        @SuppressWarnings("unchecked")
        public final B defaultValue(Integer value) {
            getProperties().put("DefaultValue", value);
            return (B)this;
        }

        @SuppressWarnings("unchecked")
        public final B minValue(Integer value) {
            getProperties().put("MinValue", value);
            return (B)this;
        }

        @SuppressWarnings("unchecked")
        public final B maxValue(Integer value) {
            getProperties().put("MaxValue", value);
            return (B)this;
        }
    }
}
