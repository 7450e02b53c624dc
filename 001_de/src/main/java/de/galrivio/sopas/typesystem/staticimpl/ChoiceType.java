/*
 * One named choice of an enumeration: a name paired with an integer value, both fixed by the
 * builder constructor. EnumType's builder collects these through choice().
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IChoiceType;

import java.util.Map;

@SuppressWarnings("deprecation")
public final class ChoiceType extends TypeBase implements IChoiceType {

    public static final class Builder extends TypeBase.Builder<ChoiceType, Builder> {

        public Builder(String name, int value) {
            super(ChoiceType.createDefaultProperties());
            getProperties().put("Name", name);
            getProperties().put("Value", value);
        }

        @Override
        public ChoiceType build() {
            return new ChoiceType(getProperties());
        }
    }

    private ChoiceType(Map<String, ? super Object> properties) {
        super(properties);
    }

    @Override
    public String getName() {
        return (String) getProperties().get("Name");
    }

    @Override
    public int getValue() {
        // The value was autoboxed to Integer when the builder stored it and is unboxed back here.
        return (Integer) getProperties().get("Value");
    }

}
