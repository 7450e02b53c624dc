/*
 * Builds the root-to-node array by recursing up getParent links, counting depth, allocating at the
 * top and filling on return; for root R, child C and node N, R lands at 0, N at 2.
 */
package de.galrivio.sopas.framework.frontend.dialogs.components.tree;

import javax.swing.tree.TreeNode;

public class TreeUtils {
	private TreeUtils() {

	}

	public static TreeNode[] getTreePath(final TreeNode node) {

		return getTreePath(node, 0);
	}

	private static TreeNode[] getTreePath(final TreeNode node, int depth) {

		TreeNode[] l_node;
		if (node == null) {

			if (depth == 0) {

				l_node = null;
			} else {

				l_node = new TreeNode[depth];
			}
		} else {

			depth += 1;
			l_node = getTreePath(node.getParent(), depth);
			l_node[l_node.length - depth] = node;
		}
		return l_node;
	}
}
