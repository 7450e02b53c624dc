/*
 * Describes an array type element made of a child element type, a maximum length, whether the
 * length is fixed, the width of the length field and an optional default value string. The Builder
 * takes the child type and maximum length up front. Its other setters overwrite values from
 * createDefaultProperties(), and build() hands the collected map to the private constructor.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.util.Map;

@SuppressWarnings("deprecation")
public final class ArrayType extends TypeElement implements IArrayType {

    public static final class Builder extends TypeElement.Builder<ArrayType, Builder> {

        public Builder(int maxLength, ITypeElement childType) {
            super(ArrayType.createDefaultProperties());
            getProperties().put("ChildType", childType);
            getProperties().put("MaxLength", maxLength);
        }

        public Builder fixedLength(boolean value) {
            getProperties().put("HasFixedLength", value);
            return this;
        }

        public Builder lengthBits(LengthBits value) {
            getProperties().put("LengthBits", value);
            return this;
        }

        public Builder defaultValue(String value) {
            getProperties().put("DefaultValue", value);
            return this;
        }

        @Override
        public ArrayType build() {
            return new ArrayType(getProperties());
        }
    }

    /**
     * Starts from TypeBase's defaults and adds fixed length true and LengthBits._16, so a builder
     * that never calls fixedLength() or lengthBits() yields those two values.
     */
    static Map<String, ? super Object> createDefaultProperties() {
        Map<String, ? super Object> result = TypeBase.createDefaultProperties();
        result.put("HasFixedLength", true);
        result.put("LengthBits", LengthBits._16);
        return result;
    }

    private ArrayType(Map<String, ? super Object> properties) {
        super(properties);
    }

    @Override
    public ITypeElement getChildType() {
        return (ITypeElement) getProperties().get("ChildType");
    }

    @Override
    public int getMaxLength() {
        return (Integer) getProperties().get("MaxLength");
    }

    @Override
    public String getDefaultValue() {
        return (String) getProperties().get("DefaultValue");
    }

    @Override
    public boolean isFixedLength() {
        return (Boolean) getProperties().get("HasFixedLength");
    }

    @Override
    public LengthBits getLengthBits() {
        return (LengthBits) getProperties().get("LengthBits");
    }

    @Override
    public boolean isArray() {
        return true;
    }

    @Override
    public IArrayType toArray() {
        return this;
    }

}
