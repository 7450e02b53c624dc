/*
 * Concrete enumeration type whose builder starts from EnumType's defaults.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IEnum16Type;

import java.util.Map;

@SuppressWarnings("deprecation")
public final class Enum16Type extends EnumType implements IEnum16Type {

    public static final class Builder extends EnumType.Builder<Enum16Type, Builder> {

        public Builder() {
            super(Enum16Type.createDefaultProperties());
        }

        @Override
        public Enum16Type build() {
            // preBuild() must run first: it rejects an empty choice list and replaces it with a
            // read-only view before the map reaches the constructor.
            preBuild();
            return new Enum16Type(getProperties());
        }

    }

    private Enum16Type(Map<String, ? super Object> properties) {
        super(properties);
    }

}
