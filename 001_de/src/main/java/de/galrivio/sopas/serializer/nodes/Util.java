package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.IDANode;

/**
 * Helper methods for Nodes.
 * 
 */
final class Util {

    private Util() {
        // no objects allowed
    }

	/**
	 * Resolves an IDANode's delegate if it is an IDelegator.
	 * 
	 * Repeats until a non-delegate is reached than it returns.
	 * 
	 * @param node Node to resolve.
	 * @return The resolved node. This may be <code>node</code> or one of its
	 *         delegates.
	 */
    static IDANode resolveDelegate(IDANode node) {
        // Nested delegators are unwrapped one level per call, so a wrapper around a wrapper of a
        // StructNode yields the StructNode. A null node is returned as null.
        if(node instanceof IDelegator) {
        	IInternalNode l_unmodifiableNode = ((IDelegator)node).getDelegate();
        	return resolveDelegate(l_unmodifiableNode);
        } else {
        	return node;
        }
    }
}
