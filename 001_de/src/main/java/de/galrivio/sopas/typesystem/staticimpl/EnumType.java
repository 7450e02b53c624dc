/*
 * Base for enumeration types holding an ordered list of IChoiceType entries under "Choices" and an
 * integer default under "DefaultValue". The Builder seeds an empty mutable list and choice()
 * appends in call order. Each concrete build() calls preBuild() before constructing, which rejects
 * an empty list and freezes it.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IEnumType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public abstract class EnumType extends TypeBase implements IEnumType {

    static Map<String, ? super Object> createDefaultProperties() {
        Map<String, ? super Object> result = TypeBase.createDefaultProperties();
        // The default 0 is stored as Integer to match the unboxing in getDefaultValue().
        result.put("DefaultValue", 0);
        return result;
    }

    protected EnumType(Map<String, ? super Object> properties) {
        super(properties);
    }

    @Override
    public final List<IChoiceType> getChoices() {
        return (List<IChoiceType>) getProperties().get("Choices");
    }

    @Override
    public final int getDefaultValue() {
        return (Integer) getProperties().get("DefaultValue");
    }

    public static abstract class Builder<P extends EnumType, B extends Builder<?, ?>> extends
            TypeBase.Builder<EnumType, Builder<?, ?>> {

        Builder(Map<String, ? super Object> properties) {
            super(properties);
            getProperties().put("Choices", new ArrayList<IChoiceType>());
        }

        public final B defaultValue(int value) {
            getProperties().put("DefaultValue", value);
            return (B) this;
        }

        public final B choice(IChoiceType value) {
            getChoices().add(value);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        protected List<IChoiceType> getChoices() {
            return (List) getProperties().get("Choices");
        }

        /**
         * Throws IllegalArgumentException when no choice was added; otherwise stores a read-only
         * view under the same key, so getChoices() on the built type rejects additions. The
         * default value is not compared with the choices' values.
         */
        protected void preBuild() {
            if (getChoices().isEmpty()) {
                throw new IllegalArgumentException(
                        "Must have at least one choice element");
            }
            getProperties().put("Choices",
                    Collections.unmodifiableList(getChoices()));
        }
    }
}
