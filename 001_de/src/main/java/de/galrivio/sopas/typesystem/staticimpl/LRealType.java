package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.ILRealType;

import java.util.Map;

/**
 * Beinhaltet die Beschreibung eines {@link ILRealType LREAL}.
 */
public final class LRealType extends RealNumberType implements ILRealType {
    /**
     * Mit Hilfe eines Builders erzeugbar.
     */
    private LRealType(Map<String, ? super Object> properties) {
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
        // The double literal boxes to Double as the getters below require, while 0.0f would box to
        // Float and fail the cast.
        l_ret.put("DefaultValue", 0.0);
        // Negated Double.MAX_VALUE is the most negative finite double. Double.MIN_VALUE is the
        // smallest positive double and would not be a lower bound.
        l_ret.put("MinValue", - Double.MAX_VALUE);
        l_ret.put("MaxValue", Double.MAX_VALUE);
        return l_ret;
    }

    @Override
    public final Number getDefaultValue() {
        return (Double) getProperties().get("DefaultValue");
    }

    @Override
    public final Number getMaxValue() {
        return (Double) getProperties().get("MaxValue");
    }

    @Override
    public final Number getMinValue() {
        return (Double) getProperties().get("MinValue");
    }

    public static final class Builder extends NumberType.Builder<LRealType, LRealType.Builder> {
        public Builder() {
            super(LRealType.createDefaultProperties());
        }

        @SuppressWarnings("unchecked")
        public final Builder defaultValue(Double value) {
            getProperties().put("DefaultValue", value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public final Builder minValue(Double value) {
            getProperties().put("MinValue", value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public final Builder maxValue(Double value) {
            getProperties().put("MaxValue", value);
            return this;
        }


        @Override
        public LRealType build() {
            return new LRealType(getProperties());
        }
    }
}
