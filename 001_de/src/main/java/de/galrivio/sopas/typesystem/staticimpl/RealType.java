package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IRealType;

import java.util.Map;

/**
 * Beinhaltet die Beschreibung eines {@link IRealType REAL}.
 */
public final class RealType extends RealNumberType implements IRealType {
    /**
     * Mit Hilfe eines Builders erzeugbar.
     */
    private RealType(Map<String, ? super Object> properties) {
        super(properties);
    }

    /**
     * Erstellt einen Properties-Container, in dem alle Werte mit enthalten sind, die einen Standard-/Default-Wert entsprechend der Spezifikation
     * besitzen. Erforderliche Werte (z.B. Name) fehlen dabei noch. Dem zurückgelieferten Container können also noch
     * notwendige Werte hinzugefügt oder auch bereits enthaltene Werte überschrieben werden.
     * @return Vorbereiteter Container.
     */
    static Map<String, ? super Object> createDefaultProperties() {
        Map<String, ? super Object> l_ret = TypeBase.createDefaultProperties();
        // A float literal is needed because the getters cast to Float, and a double 0.0 would
        // throw ClassCastException.
        l_ret.put("DefaultValue", 0.0f);
        // Negated Float.MAX_VALUE is the most negative finite float, about -3.4e38.
        // Float.MIN_VALUE is the smallest positive float and would not be a lower bound.
        l_ret.put("MinValue", - Float.MAX_VALUE);
        l_ret.put("MaxValue", Float.MAX_VALUE);
        return l_ret;
    }

    @Override
    public final Number getDefaultValue() {
        return (Float) getProperties().get("DefaultValue");
    }

    @Override
    public final Number getMaxValue() {
        return (Float) getProperties().get("MaxValue");
    }

    @Override
    public final Number getMinValue() {
        return (Float) getProperties().get("MinValue");
    }

    public static final class Builder extends NumberType.Builder<RealType, RealType.Builder> {
        public Builder() {
            super(RealType.createDefaultProperties());
        }

        @SuppressWarnings("unchecked")
        public final Builder defaultValue(Float value) {
            getProperties().put("DefaultValue", value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public final Builder minValue(Float value) {
            getProperties().put("MinValue", value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public final Builder maxValue(Float value) {
            getProperties().put("MaxValue", value);
            return this;
        }


        @Override
        public RealType build() {
            return new RealType(getProperties());
        }
    }
}
