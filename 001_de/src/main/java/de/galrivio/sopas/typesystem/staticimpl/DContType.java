/*
 * Concrete container type that adds nothing to AbstractXContType's element list.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IDContType;

import java.util.Collections;
import java.util.Map;

@SuppressWarnings("deprecation")
public final class DContType extends AbstractXContType implements IDContType {

    public static final class Builder extends AbstractXContType.Builder<DContType, Builder> {

        @Override
        public DContType build() {
            // The list is frozen as a read-only view here, so all element() calls belong before
            // build().
            getProperties().put("Elements",
                    Collections.unmodifiableList(getElements()));
            return new DContType(getProperties());
        }
    }

    private DContType(Map<String, ? super Object> properties) {
        super(properties);
    }

}
