/*
 * Concrete byte-element list type that adds no properties of its own.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IDWordType;

import java.util.Collections;
import java.util.Map;

@SuppressWarnings("deprecation")
public final class DWordType extends AbstractXByteType implements IDWordType {

    public static final class Builder extends AbstractXByteType.Builder<DWordType, Builder> {

        @Override
        public DWordType build() {
            // The list becomes a read-only view before construction, so every element must be
            // added before build().
            getProperties().put("Elements",
                    Collections.unmodifiableList(getElements()));
            return new DWordType(getProperties());
        }
    }

    private DWordType(Map<String, ? super Object> properties) {
        super(properties);
    }

}
