/*
 * Concrete container type built from the element list kept by AbstractXContType.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IContType;

import java.util.Collections;
import java.util.Map;

@SuppressWarnings("deprecation")
public final class ContType extends AbstractXContType implements IContType {

    public static final class Builder extends AbstractXContType.Builder<ContType, Builder> {

        @Override
        public ContType build() {
            // Wrapping the list read-only before constructing means getElements() on the result
            // rejects additions; append every element before build().
            getProperties().put("Elements",
                    Collections.unmodifiableList(getElements()));
            return new ContType(getProperties());
        }

    }

    private ContType(Map<String, ? super Object> properties) {
        super(properties);
    }
}
