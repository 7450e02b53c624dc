package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.ISIntType;

import java.util.Map;

/**
 * Beinhaltet die Beschreibung eines {@link ISIntType SINT}.
 */
public final class SIntType extends ByteType implements ISIntType {
    /**
     * Mit Hilfe eines Builders erzeugbar.
     */
    private SIntType(Map<String, ? super Object> properties) {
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
        // The (byte) cast keeps the default a Byte rather than an Integer. The range is -128 to
        // 127 from the Byte constants.
        l_ret.put("DefaultValue", (byte) 0);
        l_ret.put("MinValue", Byte.MIN_VALUE);
        l_ret.put("MaxValue", Byte.MAX_VALUE);
        return l_ret;
    }

    public static final class Builder extends ByteType.Builder<SIntType, Builder> {
        public Builder() {
            // Each builder starts from a fresh default map.
            super(SIntType.createDefaultProperties());
        }

        @Override
        public SIntType build() {
            return new SIntType(getProperties());
        }
    }
}
