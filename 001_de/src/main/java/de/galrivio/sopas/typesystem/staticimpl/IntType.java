/*
 * Concrete type built on ShortType whose default map holds 16-bit values.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IIntType;

import java.util.Map;

@SuppressWarnings("deprecation")
public final class IntType extends ShortType implements IIntType {

    public static final class Builder extends ShortType.Builder<IntType, Builder> {

        public Builder() {
            super(IntType.createDefaultProperties());
        }

        @Override
        public IntType build() {
            return new IntType(getProperties());
        }
    }

    static Map<String, ? super Object> createDefaultProperties() {
        // Starts from TypeBase's defaults, not ShortType's, and boxes them as Short: 0, -32768 and
        // 32767. The (short) cast on 0 is needed because a bare 0 would be boxed as Integer.
        Map<String, ? super Object> result = TypeBase.createDefaultProperties();
        result.put("DefaultValue", (short) 0);
        result.put("MinValue", Short.MIN_VALUE);
        result.put("MaxValue", Short.MAX_VALUE);
        return result;
    }

    private IntType(Map<String, ? super Object> properties) {
        super(properties);
    }

}
