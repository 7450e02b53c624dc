/*
 * Describes a type whose content is an ordered list of IXByteElement values kept under the
 * "Elements" property key. The nested Builder starts from the inherited defaults and puts a fresh
 * mutable list under that key. Each element() call appends to that list, and concrete subclasses
 * swap it for a read-only view in their build().
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractXByteType extends TypeBase implements IAbstractXByteType {

    protected AbstractXByteType(Map<String, ? super Object> properties) {
        super(properties);
    }

    @Override
    public final List<IXByteElement> getElements() {
        return (List<IXByteElement>) getProperties().get("Elements");
    }

    public static abstract class Builder<P extends AbstractXByteType, B extends Builder<?, ?>> extends
            TypeBase.Builder<AbstractXByteType, Builder<?, ?>> {

        Builder() {
            super(AbstractXByteType.createDefaultProperties());
            getProperties().put("Elements", new ArrayList<IXByteElement>());
        }

        public final B element(IXByteElement element) {
            getElements().add(element);
            // The unchecked cast lets chained calls keep the concrete builder type B rather than
            // the base builder.
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        protected final List<IXByteElement> getElements() {
            return (List) getProperties().get("Elements");
        }

    }
}
