/*
 * Integer type whose default map spans the full 32-bit int range with a default of 0.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IDIntType;

import java.util.Map;

@SuppressWarnings("deprecation")
public final class DIntType extends IntegerType implements IDIntType {

    public static final class Builder extends IntegerType.Builder<DIntType, Builder> {

        public Builder() {
            super(DIntType.createDefaultProperties());
        }

        @Override
        public DIntType build() {
            return new DIntType(getProperties());
        }
    }

    static Map<String, ? super Object> createDefaultProperties() {
        // Starts from TypeBase rather than a parent's defaults and stores Integer values 0,
        // -2147483648 and 2147483647; the explicit casts only make the boxing to Integer visible.
        Map<String, ? super Object> result = TypeBase.createDefaultProperties();
        result.put("DefaultValue", 0);
        result.put("MinValue", (Integer) Integer.MIN_VALUE);
        result.put("MaxValue", (Integer) Integer.MAX_VALUE);
        return result;
    }

    private DIntType(Map<String, ? super Object> properties) {
        super(properties);
    }

}
