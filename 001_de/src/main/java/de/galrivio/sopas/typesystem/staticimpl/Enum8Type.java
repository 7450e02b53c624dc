/*
 * Concrete enumeration type that relies entirely on EnumType for choices and default.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IEnum8Type;

import java.util.Map;

@SuppressWarnings("deprecation")
public final class Enum8Type extends EnumType implements IEnum8Type {

    public static final class Builder extends EnumType.Builder<Enum8Type, Builder> {

        public Builder() {
            super(Enum8Type.createDefaultProperties());
        }

        @Override
        public Enum8Type build() {
            // Calling preBuild() before construction rejects an enumeration without choices and
            // makes the choice list read-only.
            preBuild();
            return new Enum8Type(getProperties());
        }

    }

    private Enum8Type(Map<String, ? super Object> properties) {
        super(properties);
    }

}
