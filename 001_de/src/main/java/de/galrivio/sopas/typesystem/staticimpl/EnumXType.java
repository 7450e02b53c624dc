/*
 * Named enumeration type with an explicit width, both fixed by the builder constructor. It uses
 * EnumType's choice handling and default 0, and build() runs preBuild() first so an enumeration
 * without choices is rejected.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IEnumXType;

import java.util.Map;

@SuppressWarnings("deprecation")
public final class EnumXType extends EnumType implements IEnumXType {

    public static final class Builder extends EnumType.Builder<EnumXType, Builder> {

        public Builder(String name, int width) {
            super(EnumXType.createDefaultProperties());
            getProperties().put("Name", name);
            getProperties().put("Width", width);
        }

        @Override
        public EnumXType build() {
            preBuild();
            return new EnumXType(getProperties());
        }

    }

    private EnumXType(Map<String, ? super Object> properties) {
        super(properties);
    }

    @Override
    public String getName() {
        return (String) getProperties().get("Name");
    }

    @Override
    public int getWidth() {
        // The width was autoboxed to Integer when stored and is unboxed here.
        return (Integer) getProperties().get("Width");
    }
}
