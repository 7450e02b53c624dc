package de.galrivio.sopas.framework.frontend.treeview.policy;

import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractTreeNode;

/**
 * Creates policy objects for tree nodes.
 */
public interface ITreePolicyFactory {

	/**
	 * Creates the concrete tree policy object for the given node.
	 * 
	 * @param node the node
	 * @return an tree policy object or null
	 */
	public ITreePolicy createPolicy(AbstractTreeNode node);
}
