package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.ISContType;

import java.util.Collections;
import java.util.Map;

public final class SContType extends AbstractXContType implements ISContType {
    private SContType(Map<String, ? super Object> properties) {
        super(properties);
    }

    public static final class Builder extends AbstractXContType.Builder<SContType, Builder> {
        @Override
        public SContType build() {
            // The wrapper blocks writes only through the built type, because it is a view over the
            // list getElements returns.
            getProperties().put("Elements", Collections.unmodifiableList(getElements()));
            return new SContType(getProperties());
        }
    }
}
