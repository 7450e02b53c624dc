/*
 * Base for numeric leaf nodes: marks them as basic types and numbers and keeps the
 * IDANumberAttributes fixed at construction, leaving the value accessors to subclasses.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANumberAttributes;

abstract class NumberNode extends NodeAdapter {

    private final IDANumberAttributes m_attributes;

    /**
     * Child form: parent and name go to NodeAdapter, which rejects null for either.
     */
    NumberNode(IInternalNode parent, String name, IDANumberAttributes attributes) {
        super(parent, name);
        this.m_attributes = attributes;
    }

    NumberNode(IDANumberAttributes attributes) {
        this.m_attributes = attributes;
    }

    @Override
    public boolean isBasicType() {
        return true;
    }

    @Override
    public final boolean isNumber() {
        return true;
    }

    @Override
    public final IDANumberAttributes getNumberAttributes()
            throws DAInvalidTypeException {
        return m_attributes;
    }

}
