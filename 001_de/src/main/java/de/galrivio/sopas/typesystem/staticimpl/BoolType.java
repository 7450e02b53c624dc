/*
 * Base for boolean types with a default value. createDefaultProperties() adds false as the default
 * to TypeBase's map, and the builder's defaultValue() overwrites it before the subclass builds.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IBoolType;

import java.util.Map;

@SuppressWarnings("deprecation")
public abstract class BoolType extends TypeBase implements IBoolType {

    static Map<String, ? super Object> createDefaultProperties() {
        Map<String, ? super Object> result = TypeBase.createDefaultProperties();
        result.put("DefaultValue", false);
        return result;
    }

    BoolType(Map<String, ? super Object> properties) {
        super(properties);
    }

    @Override
    public final boolean getDefaultValue() {
        // Unboxing the stored Boolean throws NullPointerException if the map has no value under
        // this key, which the default map here prevents.
        return (Boolean) getProperties().get("DefaultValue");
    }

    public static abstract class Builder<P extends BoolType, B extends Builder<?, ?>> extends
            TypeBase.Builder<BoolType, Builder<?, ?>> {

        Builder(Map<String, ? super Object> properties) {
            super(properties);
        }

        public final B defaultValue(boolean value) {
            getProperties().put("DefaultValue", value);
            return (B) this;
        }
    }
}
