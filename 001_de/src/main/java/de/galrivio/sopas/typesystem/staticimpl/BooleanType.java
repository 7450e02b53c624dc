/*
 * Unnamed boolean type built from a default map holding false under "DefaultValue"; its getter is
 * inherited from BoolType.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IBooleanType;

import java.util.Map;

@SuppressWarnings("deprecation")
public final class BooleanType extends BoolType implements IBooleanType {

    public static final class Builder extends BoolType.Builder<BooleanType, Builder> {

        public Builder() {
            super(BooleanType.createDefaultProperties());
        }

        @Override
        public BooleanType build() {
            return new BooleanType(getProperties());
        }
    }

    /**
     * This hides BoolType's static method of the same name and builds the same map: TypeBase's
     * defaults plus false as the default value.
     */
    static Map<String, ? super Object> createDefaultProperties() {
        Map<String, ? super Object> result = TypeBase.createDefaultProperties();
        result.put("DefaultValue", false);
        return result;
    }

    private BooleanType(Map<String, ? super Object> properties) {
        super(properties);
    }

}
