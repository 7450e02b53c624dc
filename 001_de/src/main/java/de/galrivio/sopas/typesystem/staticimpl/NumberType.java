package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.INumberType;

import java.util.Map;

/**
 * Enthält die Beschreibung eines Typs, der Zahlen abbilden kann. Die Implementierung
 * geht auf konkrete, <i>spezielle</i> Ausgestaltungen (wie {@link IntegerType} oder {@link LongType}) ein.<br>
 * Enthaltene Eigenschaften:
 * <table summary="">
 *     <tr><td>{@code DefaultValue}</td><td>Basis-Eigenschaft: Default-Wert - wird erst in den konkreten Ausgestaltungen (z.B. {@link IntegerType#getDefaultValue()}) geliefert.</td></tr>
 *     <tr><td>{@code MinValue}</td><td>Basis-Eigenschaft: Minimum - wird erst in den konkreten Ausgestaltungen (z.B. {@link IntegerType#getMinValue()}) geliefert.</td></tr>
 *     <tr><td>{@code MaxValue}</td><td>Basis-Eigenschaft: Maximum - wird erst in den konkreten Ausgestaltungen (z.B. {@link IntegerType#getMaxValue()}) geliefert.</td></tr>
 *     <tr><td>{@code PhysicalUnit}</td><td>Erweiterte Eigenschaft (CDF: Unit[D%d]): Physikalische Einheit als Klartext.</td></tr>
 *     <tr><td>{@code PhysicalUnitFactor}</td><td>Erweiterte Eigenschaft  (CDF: Fact[D%d]): Faktor für die physikalische Einheit.</td></tr>
 * </table>
 */
public abstract class NumberType extends TypeBase implements INumberType {
    /**
     * Adds nothing over TypeBase, because DefaultValue, MinValue and MaxValue come from the
     * concrete subclasses with their own boxed types.
     */
    static Map<String, ? super Object> createDefaultProperties() {
        return TypeBase.createDefaultProperties();
    }

    NumberType(Map<String, ? super Object> properties) {
        super(properties);
    }

    @Override
    public boolean hasPhysicalUnit() {
        // A unit counts as present when the factor is nonzero or a unit text is set. For example,
        // factor 0.001 alone gives true, while factor 0.0 with no text gives false.
        if ((getPhysicalUnitFactor() != 0.0) || (getPhysicalUnit() != null)){
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getPhysicalUnit() {
        return (String) getProperties().get("PhysicalUnit");
    }

    @Override
    public double getPhysicalUnitFactor() {
        // PhysicalUnitFactor has no default entry, so the key may be absent, and an absent or null
        // entry reads as 0.0.
        Object l_object = getProperties().get("PhysicalUnitFactor");
        if (l_object != null) {
            return (Double) l_object;
        } else {
            return 0.0;
        }
    }

    public static abstract class Builder<P extends NumberType, B extends NumberType.Builder<?,?>> extends TypeBase.Builder<NumberType, NumberType.Builder<?,?>> {
        public Builder(Map<String, ? super Object> properties) {
            super(properties);
        }

        @SuppressWarnings("unchecked")
        public final B physicalUnitFactor(double value) {
            getProperties().put("PhysicalUnitFactor", value);
            return (B)this;
        }

        @SuppressWarnings("unchecked")
        public final B physicalUnit(String value) {
            getProperties().put("PhysicalUnit", value);
            return (B)this;
        }
    }
}
