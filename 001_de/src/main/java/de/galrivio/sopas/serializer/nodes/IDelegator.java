package de.galrivio.sopas.serializer.nodes;

/**
 * Internal interface for all classes which may delegate to another {@link IInternalNode}.
 * If such a class delegates some method calls, it has to store the references to the
 * right node internally. The user of {@link IDelegator} only has to ensure, that the
 * object is not garbage collected.
 * <p>
 * The {@link de.galrivio.sopas.device.api.IDANode#makeModifiable()} method for example may deliver a
 * {@link ModifiableNodeDelegator} as result. This delegator stores the real
 * {@link IInternalNode} internally and delegates all method calls to this real node.
 * The real node can be retrieved by calling {@link #getDelegate()}.
 */
interface IDelegator {
    /**
     * Return the internally stored node.
     */
    IInternalNode getDelegate();
}
