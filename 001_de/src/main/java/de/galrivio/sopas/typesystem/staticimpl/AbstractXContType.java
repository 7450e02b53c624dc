/*
 * Describes a container type whose members are IXByteElement values kept in call order under the
 * "Elements" property key. Its Builder seeds that key with an empty mutable list, and element()
 * appends to it. Concrete subclasses such as ContType and DContType replace the list with a
 * read-only view in build() before constructing the instance.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXContType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public abstract class AbstractXContType extends TypeBase implements IXContType {

    protected AbstractXContType(Map<String, ? super Object> properties) {
        super(properties);

    }

    @SuppressWarnings("unchecked")
    @Override
    public final List<IXByteElement> getElements() {
        return (List<IXByteElement>) getProperties().get("Elements");
    }

    public static abstract class Builder<P extends AbstractXContType, B extends Builder<?, ?>> extends
            TypeBase.Builder<AbstractXContType, Builder<?, ?>> {

        Builder() {
            // createDefaultProperties is not declared in this class, so this call resolves to the
            // static method inherited from TypeBase.
            super(AbstractXContType.createDefaultProperties());
            getProperties().put("Elements", new ArrayList<IXByteElement>());
        }

        public final B element(IXByteElement element) {
            getElements().add(element);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        protected final List<IXByteElement> getElements() {
            return (List) getProperties().get("Elements");
        }

    }
}
