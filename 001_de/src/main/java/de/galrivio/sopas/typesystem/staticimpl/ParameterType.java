package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IParameterType;
import de.galrivio.sopas.typesystem.definition.IStructType;

import java.util.Map;

/**
 * Enthält einen Parameter (Argument) einer Aktions-Methode ({@link MethodInType}).<br>
 * Enthaltene Eigenschaften:
 * <table summary="">
 *     <tr><td>{@code Struct}</td><td>Basis-Eigenschaft: Struktur ({@link IStructType}) des Parameters.</td></tr>
 *     <tr><td>{@code DefaultValue}</td><td>Basis-Eigenschaft: Default-Wert als Text.</td></tr>
 * </table>
 */
public final class ParameterType extends TypeBase implements IParameterType {
    @Override
    public boolean hasDefaultValue() {
        // The default is a null entry, so defaultValue(null) on the builder makes this false
        // again.
        return getProperties().get("DefaultValue") != null;
    }

    @Override
    public String getDefaultValue() {
        return (String) getProperties().get("DefaultValue");
    }

    @Override
    public IStructType getStruct() {
        return (IStructType) getProperties().get("Struct");
    }

    /**
     * Erstellt einen Properties-Container, in dem alle Werte mit enthalten sind, die einen Standard-/Default-Wert entsprechend der Spezifikation
     * besitzen. Erforderliche Werte (z.B. Name) fehlen dabei noch. Dem zurückgelieferten Container können also noch
     * notwendige Werte hinzugefügt oder auch bereits enthaltene Werte überschrieben werden.
     * @return Vorbereiteter Container.
     */
    static Map<String, ? super Object> createDefaultProperties() {
        Map<String, ? super Object> l_ret = TypeBase.createDefaultProperties();
        // Explicit null, so the key exists while hasDefaultValue stays false until a text is set.
        l_ret.put("DefaultValue", null);
        return l_ret;
    }

    /**
     * Mit Hilfe eines Builders erzeugbar.
     */
    private ParameterType(Map<String, ? super Object> properties) {
        super(properties);
    }

    public static final class Builder extends TypeBase.Builder<ParameterType, ParameterType.Builder> {
        public Builder(final IStructType struct) {
            super(ParameterType.createDefaultProperties());
            // The Struct is put after the default map is built, so it replaces any Struct entry
            // there.
            getProperties().put("Struct", struct);
        }

        /**
         * A null argument removes the default again as far as hasDefaultValue is concerned.
         */
        public final Builder defaultValue(String value) {
            getProperties().put("DefaultValue", value);
            return this;
        }

        @SuppressWarnings("unchecked")
        @Override
        public ParameterType build() {
            return new ParameterType(getProperties());
        }
    }
}
