/*
 * Callback for a node being hidden (filtered true) or shown again by the filtering tree model.
 */
package de.galrivio.sopas.framework.frontend.dialogs.components.tree;

import java.util.EventListener;

import javax.swing.tree.TreeNode;

public interface ITreeModelFilterListener extends EventListener {
	
	public void filterChanged(TreeNode node, boolean filtered);

}
