/*
 * Wraps a single IBasicTypeElement, given to the builder constructor and stored under "Type", as a
 * type element. isBasicType() reports true and toBasicType() returns the instance itself, so
 * callers can narrow a general element without a cast.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;

import java.util.Map;

@SuppressWarnings("deprecation")
public final class BasicTypeType extends TypeElement implements IBasicTypeType {

    public static final class Builder extends TypeElement.Builder<BasicTypeType, Builder> {

        public Builder(IBasicTypeElement type) {
            // No createDefaultProperties is declared in this class, so the inherited static method
            // supplies the starting map.
            super(BasicTypeType.createDefaultProperties());
            getProperties().put("Type", type);
        }

        @Override
        public BasicTypeType build() {
            return new BasicTypeType(getProperties());
        }
    }

    private BasicTypeType(Map<String, ? super Object> properties) {
        super(properties);
    }

    @Override
    public IBasicTypeElement getType() {
        return (IBasicTypeElement) getProperties().get("Type");
    }

    @Override
    public boolean isBasicType() {
        return true;
    }

    @Override
    public IBasicTypeType toBasicType() {
        return this;
    }

}
