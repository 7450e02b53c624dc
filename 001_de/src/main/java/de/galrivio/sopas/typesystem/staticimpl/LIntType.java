package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.ILIntType;

import java.util.Map;

/**
 * Beinhaltet die Beschreibung eines {@link ILIntType LINT}.
 */
public final class LIntType extends LongType implements ILIntType {
    /**
     * Mit Hilfe eines Builders erzeugbar.
     */
    private LIntType(Map<String, ? super Object> properties) {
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
        // Long values are required because LongType's getters cast to Long and an int 0 would fail
        // there.
        l_ret.put("DefaultValue", 0L);
        // The range is the full signed 64-bit span.
        l_ret.put("MinValue", Long.MIN_VALUE);
        l_ret.put("MaxValue", Long.MAX_VALUE);
        return l_ret;
    }

    public static final class Builder extends LongType.Builder<LIntType, LIntType.Builder> {
        public Builder() {
            super(LIntType.createDefaultProperties());
        }

        @Override
        public LIntType build() {
            return new LIntType(getProperties());
        }
    }
}
