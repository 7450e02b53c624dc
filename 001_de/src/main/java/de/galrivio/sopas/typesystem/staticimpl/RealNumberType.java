package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IRealNumberType;

import java.util.Map;

/**
 * Enthält die Beschreibung eines Typs, der Datentypen abbildet, die die Menge der reellen Zahlen abbilden (auch mit
 * Exponenten).
 */
public abstract class RealNumberType extends NumberType implements IRealNumberType {
    /**
     * Durch eine konkrete Erbensklasse aufgerufen.
     * @param properties Zu setzende Properties.
     */
    public RealNumberType(Map<String, ? super Object> properties) {
        super(properties);
    }

    /**
     * Package-private and abstract, so only builders in this package can extend it.
     */
    static abstract class Builder<P extends RealNumberType, B extends RealNumberType.Builder<?,?>> extends NumberType.Builder<RealNumberType, RealNumberType.Builder<?,?>> {
        public Builder(Map<String, ? super Object> properties) {
            super(properties);
        }
    }
}
