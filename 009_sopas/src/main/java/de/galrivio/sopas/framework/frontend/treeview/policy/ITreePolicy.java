package de.galrivio.sopas.framework.frontend.treeview.policy;

import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractTreeNode;

/**
 * 
 * Defines a policy for nodes in the main treeview. These policies are used to alter the
 * modeltree according to certain patterns.
 * (e.g. in this case this will be the filtering of the treenodes)
 * 
 * This policy is instantiated by a policyfactory.
 */
public interface ITreePolicy {

	/**
	 * Initializes this ITreePolicy with certain nodetype (e.g. class PageNode)
	 * @param node contains the node to which this policy belongs.
	 */
	public void initialize(AbstractTreeNode node);

	/**
	 * Terminates this ITreePolicy, e.g. removes this listener from the nodeobjects.
	 */
	public void terminate();
}
