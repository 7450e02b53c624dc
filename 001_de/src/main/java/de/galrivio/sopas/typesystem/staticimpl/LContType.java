/*
 * Defines LContType, created only through its nested builder; build stores the builder's elements
 * under Elements as a read-only list, then passes the property map to the private constructor.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.ILContType;

import java.util.Collections;
import java.util.Map;

/**
 * Beinhaltet die Beschreibung eines {@link ILContType}.
 */
public final class LContType extends AbstractXContType implements ILContType {
    /**
     * Mit Hilfe eines Builders erzeugbar.
     */
    private LContType(Map<String, ? super Object> properties) {
        super(properties);
    }

    public static final class Builder extends AbstractXContType.Builder<LContType, LContType.Builder> {
        @Override
        public LContType build() {
            // unmodifiableList returns a view, so later changes to the list from getElements would
            // still show through.
            getProperties().put("Elements", Collections.unmodifiableList(getElements()));
            return new LContType(getProperties());
        }
    }
}
