/*
 * Describes integer types whose default, minimum and maximum sit in the property map as Short
 * values. Setters take primitive short and box it to Short, matching the getters' casts; IntXType
 * builds on this with a range taken from its bit width.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.INumberType;

import java.util.Map;

/**
 * Enthält die Beschreibung eines Typs, der {@code short} Zahlen abbilden kann.<br>
 * Enthaltene Eigenschaften:
 * <table summary="">
 *     <tr><td>{@code DefaultValue}</td><td>Erweiterte Eigenschaft (CDF: Default[D%d]): Default-Wert.</td></tr>
 *     <tr><td>{@code MinValue}</td><td>Erweiterte Eigenschaft (CDF: Min[D%d]): Minimum.</td></tr>
 *     <tr><td>{@code MaxValue}</td><td>Erweiterte Eigenschaft (CDF: Max[D%d]): Maximum.</td></tr>
 * </table>
 */
public abstract class ShortType extends IntegerNumberType implements INumberType {
    ShortType(Map<String, ? super Object> properties) {
        super(properties);
    }

    @Override
    public final Number getDefaultValue() {
        // A subclass default map must store Short, as IntXType does with (short) 0 and the Short
        // limits; any other boxed type throws ClassCastException here.
        return (Short) getProperties().get("DefaultValue");
    }

    @Override
    public final Number getMaxValue() {
        return (Short)getProperties().get("MaxValue");
    }

    @Override
    public final Number getMinValue() {
        return (Short)getProperties().get("MinValue");
    }

    public static abstract class Builder<P extends ShortType, B extends ShortType.Builder<?,?>> extends IntegerNumberType.Builder<ShortType, ShortType.Builder<?,?>> {
        Builder(Map<String, ? super Object> properties) {
            super(properties);
        }

        /**
         * With a short parameter, an int literal needs an explicit cast, as in
         * defaultValue((short) 5).
         */
        @SuppressWarnings("unchecked")
        public final B defaultValue(short value) {
            getProperties().put("DefaultValue", value);
            return (B)this;
        }

        @SuppressWarnings("unchecked")
        public final B minValue(short value) {
            getProperties().put("MinValue", value);
            return (B)this;
        }

        @SuppressWarnings("unchecked")
        public final B maxValue(short value) {
            // Example: IntXType.Builder with width 12 sets MaxValue to (1 << 11) - 1 = 2047 and
            // MinValue to -2048; maxValue((short) 1000) then overwrites that maximum.
            getProperties().put("MaxValue", value);
            return (B)this;
        }
    }
}
