/*
 * Concrete byte-element list type that adds no properties of its own.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IByteType;

import java.util.Collections;
import java.util.Map;

@SuppressWarnings("deprecation")
public final class ByteXByteType extends AbstractXByteType implements IByteType {

    public static final class Builder extends AbstractXByteType.Builder<ByteXByteType, Builder> {

        @Override
        public ByteXByteType build() {
            // build() swaps the mutable list for a read-only view before constructing, so
            // getElements() on the result rejects additions; add every element before calling
            // build().
            getProperties().put("Elements",
                    Collections.unmodifiableList(getElements()));
            return new ByteXByteType(getProperties());
        }

    }

    private ByteXByteType(Map<String, ? super Object> properties) {
        super(properties);
    }

}
