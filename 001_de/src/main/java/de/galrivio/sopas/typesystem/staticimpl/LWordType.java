/*
 * Defines LWordType, created only through its nested builder; build stores the builder's elements
 * under Elements as a read-only list, then passes the property map to the private constructor.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.ILWordType;

import java.util.Collections;
import java.util.Map;

/**
 * Beinhaltet die Beschreibung eines {@link ILWordType}.
 */
public final class LWordType extends AbstractXByteType implements ILWordType {
    /**
     * Mit Hilfe eines Builders erzeugbar.
     */
    private LWordType(Map<String, ? super Object> properties) {
        super(properties);
    }

    public static final class Builder extends AbstractXByteType.Builder<LWordType, LWordType.Builder> {

        @Override
        public LWordType build() {
            // unmodifiableList returns a view, so later changes to the list from getElements would
            // still show through.
            getProperties().put("Elements", Collections.unmodifiableList(getElements()));
            return new LWordType(getProperties());
        }
    }
}
