package de.galrivio.davinci.core;

import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.Parent;

public class SceneGraph {

	/**
	 * 
	 * @param node
	 *            current node
	 * @param function
	 *            function to apply to node and children: if the function
	 *            returns false, do not call the children
	 */
	public static void traverse(Node node, Function<Node, Boolean> function) {
		// Pre-order: the node is handled before its children. Returning false prunes only this
		// subtree, and returning null throws on unboxing.
		boolean callChildren = function.apply(node);
		if (callChildren && node instanceof Parent) {
			Parent parent = (Parent) node;
			parent.getChildrenUnmodifiable().forEach(n -> traverse(n, function));
		}
	}
}
