package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.IDANode;

/**
 * A DANode which stores additional information needed by the serializer and
 * the devicedescription.
 */
interface IInternalNode extends IDANode, Cloneable {

    /**
     * @return The reference to the ListenerSupport
     */
    NodeListenerSupport getListenerSupport();


    /**
     * Set the parent to this node.
     */
    void setParent(IInternalNode parent);


    /**
     * Creates a clone of the node. In this implementation of IInternalNode it has to be a deep clone of this node.
     * This is
     * needed for the internal cache of IInternalNodes.
     * Normally a cloned node needs no parent or sibling to be of any use.
     * For this implementation clone() of Object always a deep clone is created,
     * because the child nodes will exist in every node in which they are needed (in all IInternalNodes
     * this is the case).
     */
    public abstract Object clone();
}
