package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IIntegerNumberType;

import java.util.Map;

/**
 * Enthält die Beschreibung eines "Volle Zahl"-aritmetischen Datentyps. Konkrete Vertreter dieser Abstraktion sind u.a.
 * {@link IntegerType} oder {@link LongType}.<br>
 * Enthaltene Eigenschaften:
 * <table summary="">
 *     <tr><td>{@code FixedPointPosition}</td><td>Erweiterte Eigenschaft (CDF: Npow[D%d]): Anzahl der N-Stellen geteilt durch Nbase hoch FixedPointPosition.</td></tr>
 *     <tr><td>{@code FixedPointBase}</td><td>Erweiterte Eigenschaft (CDF: Nbase[D%d]): Basis der Nachkommastellen</td></tr>
 * </table>
 */
public abstract class IntegerNumberType extends NumberType implements IIntegerNumberType {
    /**
     * Durch eine konkrete Erbensklasse aufgerufen.
     * @param properties Zu füllende Properties.
     */
    public IntegerNumberType(Map<String, ? super Object> properties) {
        super(properties);
    }

    @Override
    public String getFixedPointBase() {
        return (String) getProperties().get("FixedPointBase");
    }

    @Override
    public Integer getFixedPointPosition() {
        // Returns null only after fixedPointPosition(null), since the builder constructor always
        // puts 0.
        return (Integer) getProperties().get("FixedPointPosition");
    }

    /**
     * Self-typed builder: setters return B so a chain can continue into subclass setters without a
     * cast.
     */
    public static abstract class Builder<P extends IntegerNumberType, B extends IntegerNumberType.Builder<?,?>> extends NumberType.Builder<IntegerNumberType, IntegerNumberType.Builder<?,?>> {
        Builder(Map<String, ? super Object> properties) {
            super(properties);
            // These puts run after super(), so they always replace any FixedPointPosition or
            // FixedPointBase entry in the passed default map.
            getProperties().put("FixedPointPosition", 0);
            getProperties().put("FixedPointBase", "");
        }

        @SuppressWarnings("unchecked")
        public final B fixedPointPosition(Integer value) {
            // The parameter is a boxed Integer, so null is stored as is.
            getProperties().put("FixedPointPosition", value);
            return (B)this;
        }

        @SuppressWarnings("unchecked")
        public final B fixedPointBase(String value) {
            getProperties().put("FixedPointBase", value);
            return (B)this;
        }
    }
}
