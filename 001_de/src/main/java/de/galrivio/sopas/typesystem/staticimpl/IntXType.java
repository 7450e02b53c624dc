package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IIntXType;

import java.util.Map;

/**
 * Beinhaltet die Beschreibung eines ganzzahligen Datentyps mit frei wählbarer Bitbreite.<br>
 * Enthaltene Eigenschaften:
 * <table summary="">
 *     <tr><td>{@code Name}</td><td>Basis-Eigenschaft: Name des Datentyps.</td></tr>
 *     <tr><td>{@code Width}</td><td>Erweiterte Eigenschaft: Bitbreite des Datentyps.</td></tr>
 * </table>
 */
public final class IntXType extends ShortType implements IIntXType {
    @Override
    public String getName() {
        return (String) getProperties().get("Name");
    }

    @Override
    public int getWidth() {
        // Unboxes the Width the builder constructor always puts, so built instances never meet
        // null here.
        return (Integer) getProperties().get("Width");
    }

    /**
     * Erstellt einen Properties-Container, in dem alle Werte mit enthalten sind, die einen Standard-/Default-Wert entsprechend der Spezifikation
     * besitzen. Erforderliche Werte (z.B. Name) fehlen dabei noch. Dem zurückgelieferten Container können also noch
     * notwendige Werte hinzugefügt oder auch bereits enthaltene Werte überschrieben werden.
     * @return Vorbereiteter Container.
     */
    static Map<String, ? super Object> createDefaultProperties() {
        Map<String, ? super Object> l_ret = TypeBase.createDefaultProperties();
        // The (short) cast keeps the default a Short, because an int literal would box to Integer
        // and fail the cast in ShortType.getDefaultValue.
        l_ret.put("DefaultValue", (short)0);
        l_ret.put("MinValue", Short.MIN_VALUE);
        l_ret.put("MaxValue", Short.MAX_VALUE);
        return l_ret;
    }

    /**
     * Mit Hilfe eines Builders erzeugbar.
     */
    private IntXType(Map<String, ? super Object> properties) {
        super(properties);
    }

    public static final class Builder extends ShortType.Builder<IntXType, IntXType.Builder> {
        public Builder(final String name, final int width) {
            super(IntXType.createDefaultProperties());
            getProperties().put("Name", name);
            getProperties().put("Width", width);
            // Wertebereich einer vorzeichenbehafteten Zahl mit der angegebenen Bitbreite
            final short l_definedMaxVal = (short) ((1 << (width-1)) - 1);
            final short l_definedMinVal = (short)((1 << (width-1)) * -1);
            // These puts run after the defaults, so they replace Short.MIN_VALUE and
            // Short.MAX_VALUE from createDefaultProperties.
            getProperties().put("MaxValue", l_definedMaxVal);
            getProperties().put("MinValue", l_definedMinVal);
        }

        @Override
        public IntXType build() {
            return new IntXType(getProperties());
        }
    }
}
