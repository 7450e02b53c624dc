/*
 * Presents a Swing tree model that hides chosen nodes of a wrapped TreeModel, translating child
 * counts, children and indices so that only nodes missing from the filter list, and what lies
 * below them, are reachable. setModel attaches an inner listener to the wrapped model. That
 * listener rewrites the wrapped model's events into positions of the visible view and re-fires
 * them to this model's own listeners. setNodeFilter edits the filter list, notifies filter
 * listeners first and then sends its own insert or remove event. Every query walks the wrapped
 * model's siblings linearly, so lookups cost time in proportion to the sibling count.
 */
package de.galrivio.sopas.framework.frontend.dialogs.components.tree;

import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeModelFilter implements TreeModel {

	private static final Logger LOG = Logger.getLogger(TreeModelFilter.class.getName());

	protected TreeModel m_model;

	/**
	 * Nodes currently hidden, matched with equals through List.contains and remove; a hidden node
	 * also hides its subtree, because navigation never reaches it and isPathVisible checks every
	 * path component.
	 */
	protected final List<TreeNode> m_filteredNodes = new ArrayList<TreeNode>();

	/**
	 * One list holds both TreeModelListener and ITreeModelFilterListener entries, kept apart by
	 * the class key passed to add, remove and getListeners.
	 */
	protected final EventListenerList m_listeners = new EventListenerList();
	/**
	 * Created on the first non-null model and reused across model swaps, so the same instance can
	 * later be detached from the old model.
	 */
	private TreeModelListenerAdapter m_listenerAdapter;

	public TreeModelFilter() {
	}

	public TreeModelFilter(TreeModel model) {
		setModel(model);
	}

	/**
	 * Passing the current model again does nothing; otherwise the filter list is cleared, the
	 * adapter moves to the new model, and a structure change fires only if the visible root object
	 * differs, so a new model with the identical root object fires nothing.
	 */
	public void setModel(TreeModel model) {
		if (m_model != model) {

			if (m_model != null && m_listenerAdapter != null) {

				m_model.removeTreeModelListener(m_listenerAdapter);
			}
			final TreeModel l_oldModel = m_model;

			Object l_oldRoot = null;
			if (l_oldModel != null) {

				l_oldRoot = l_oldModel.getRoot();
			}
			m_model = model;
			m_filteredNodes.clear();

			if (m_model != null) {

				if (m_listenerAdapter == null) {

					m_listenerAdapter = new TreeModelListenerAdapter();
				}
				m_model.addTreeModelListener(m_listenerAdapter);
			}
			TreePath l_treePath = null;
			final Object l_root = getRoot();
			if (l_root != null) {

				l_treePath = new TreePath(l_root);
			}

			if (l_oldRoot != l_root) {

				// A new root is announced as the only child of a path holding just itself; when
				// there is no visible root the event gets a null path and an empty index array.
				if (l_root != null) {

					fireTreeStructureChanged(l_treePath, null, new Object[] { l_root });
				} else {

					fireTreeStructureChanged(l_treePath, new int[0], null);
				}
			}
		}
	}

	public TreeModel getModel() {
		return m_model;
	}

	/**
	 * The path is built from the node's own parent links rather than from the wrapped model.
	 */
	public void setNodeFilter(final TreeNode node, boolean filtered) {
		final TreePath l_path = new TreePath(TreeUtils.getTreePath(node));
		setNodeFilter(l_path, filtered);
	}

	/**
	 * Hides or shows the path's last node; the root is never hidden, a request matching the
	 * current state does nothing, and the path needs a parent, so it must hold at least two
	 * components.
	 */
	public void setNodeFilter(final TreePath path, boolean filtered) {
		if (m_model != null) {

			TreeNode l_updatedNode = (TreeNode) path.getLastPathComponent();
			if (l_updatedNode == getRoot()) {

				return;
			}
			// isNodeFiltered() is true for visible nodes, so equality means the state changes
			if (filtered != isNodeFiltered(l_updatedNode)) {

				return;
			}
			final TreePath l_parentPath = path.getParentPath();

			final Object l_parentNode = l_parentPath.getLastPathComponent();
			final Object[] l_changedNodes = new Object[] { l_updatedNode };
			int[] l_changedNodeIndices;

			if (filtered) {

				// The index is taken before the node enters the filter list, because
				// getIndexOfChild returns -1 for hidden children.
				l_changedNodeIndices = new int[] { getIndexOfChild(l_parentNode,
						l_updatedNode) };
				m_filteredNodes.add(l_updatedNode);
				// Filter listeners hear of the change before tree listeners, and even when the
				// parent lies under a hidden ancestor.
				fireFilterChanged(l_updatedNode, filtered);

				// Tree listeners only hear of nodes under a fully visible path, so changes inside
				// a hidden subtree send no tree event.
				if (isPathVisible(l_parentPath)) {

					fireNodesRemoved(l_parentPath, l_changedNodeIndices, l_changedNodes);
				}
			} else {

				m_filteredNodes.remove(l_updatedNode);
				fireFilterChanged(l_updatedNode, filtered);

				if (isPathVisible(l_parentPath)) {

					// Here the index is taken after removal from the filter list, for the same
					// reason: only a visible child has a position.
					l_changedNodeIndices = new int[] { getIndexOfChild(l_parentNode,
							l_updatedNode) };
					fireNodesInserted(l_parentPath, l_changedNodeIndices, l_changedNodes);
				}
			}
		}
	}

	/**
	 * Calls each registered filter listener in list order with the node and its new state.
	 */
	private void fireFilterChanged(final TreeNode node, boolean filtered) {
		final EventListener[] l_listeners = this.m_listeners.getListeners(ITreeModelFilterListener.class);
		for (int i = 0; i < l_listeners.length; i++) {

			((ITreeModelFilterListener) l_listeners[i]).filterChanged(node, filtered);
		}
	}

	/**
	 * Returns true if the node is visible, i.e. not in the filter list.
	 */
	public boolean isNodeFiltered(Object node) {
		// A linear scan of the filter list.
		boolean l_isVisible = !m_filteredNodes.contains(node);
		LOG.log(Level.FINE, "isNodeVisible({0}) = {1};", new Object [] {node , String.valueOf(l_isVisible)});
		return l_isVisible;
	}

	/**
	 * Asserts that a non-empty path starts at the current visible root; with no model the check is
	 * skipped.
	 */
	protected void checkTreePath(TreePath path) {
		if (m_model != null && path.getPathCount() > 0) {

			Assert.evalAssertion(getRoot() == path.getPathComponent(0));
		}
	}

	/**
	 * A null path counts as visible; otherwise one filtered component anywhere, root included,
	 * hides the whole path, and the loop still runs to the end.
	 */
	public boolean isPathVisible(TreePath path) {
		boolean l_result = true;
		if (path != null) {

			for (int i = 0; i < path.getPathCount(); i++) {

				if (!isNodeFiltered(path.getPathComponent(i))) {
					l_result = false;
				}
			}
		}
		return l_result;
	}

	/**
	 * Null when there is no model or the wrapped root is in the filter list.
	 */
	@Override
	public Object getRoot() {

		Object l_root = null;
		if (m_model != null) {

			l_root = m_model.getRoot();
		}
		if (l_root != null && !isNodeFiltered(l_root)) {

			l_root = null;
		}
		LOG.log(Level.FINE, "getRoot() = {0};", l_root);
		return l_root;
	}

	/**
	 * Maps a visible index to a wrapped child by counting visible children in order; for children
	 * A, B and C with B hidden, index 1 skips B and returns C. An index past the last visible
	 * child throws ArrayIndexOutOfBoundsException, whose message shows the wrapped child count; no
	 * model yields null.
	 */
	@Override
	public Object getChild(Object parent, int index) {
		Object l_child = null;
		if (m_model != null) {

			int l_counter = -1;
			final int l_childCount = m_model.getChildCount(parent);
			for (int i = 0; i < l_childCount; i++) {

				l_child = m_model.getChild(parent, i);
				if (isNodeFiltered(l_child)) {
					l_counter++;
				}
				if (l_counter == index) {

					LOG.log(Level.FINE, "getChild({0}, {1}) = {2};",
							new Object[] { parent, String.valueOf(index),
									l_child });
					return l_child;
				}
			}
			final ArrayIndexOutOfBoundsException l_arrayIndexOutOfBoundsException = new ArrayIndexOutOfBoundsException(
					index + ">=" + l_childCount);
			LOG.log(Level.WARNING, index + ">=" + l_childCount,
					l_arrayIndexOutOfBoundsException);
			throw l_arrayIndexOutOfBoundsException;
		}
		return l_child;
	}

	/**
	 * Counts only visible children, so a parent whose children are all hidden reports zero.
	 */
	@Override
	public int getChildCount(Object parent) {

		int l_counter = 0;
		if (m_model != null) {

			final int l_childCount = m_model.getChildCount(parent);
			for (int i = 0; i < l_childCount; i++) {

				final Object l_child = m_model.getChild(parent, i);
				if (isNodeFiltered(l_child)) {
					l_counter++;
				}
			}
		}
		LOG.log(Level.FINE, "getChildCount({0}) = {1};", new Object[] { parent,
				String.valueOf(l_counter) });
		return l_counter;
	}

	/**
	 * Built on the visible count, so a node whose children are all hidden shows as a leaf; with no
	 * model every node is a leaf.
	 */
	@Override
	public boolean isLeaf(Object node) {

		boolean l_isLeaf = true;
		if (m_model != null) {

			l_isLeaf = getChildCount(node) == 0;
		}
		LOG.log(Level.FINE, "isLeaf({0}) = {1};", new Object[] { node,
				String.valueOf(l_isLeaf) });
		return l_isLeaf;
	}

	/**
	 * The edit goes to the wrapped model with the path unchanged; a hidden last component is
	 * refused with IllegalArgumentException, and only that component is checked.
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {

		LOG.log(Level.FINE, "valueForPathChanged({0}, {1});", new Object[] { path, newValue });
		if (m_model != null) {
			final Object l_changedNode = path.getLastPathComponent();
			if (!isNodeFiltered(l_changedNode)) {

				final IllegalArgumentException l_illegalArgumentException = new IllegalArgumentException("The specified Treenode is not visible");
				LOG.log(Level.WARNING, "The specified Treenode is not visible",
						l_illegalArgumentException);
				throw l_illegalArgumentException;
			}
			m_model.valueForPathChanged(path, newValue);
		}
	}

	/**
	 * Inverse of getChild: counts visible siblings up to the child, matched by identity, so
	 * children A, B (hidden) and C give C index 1. Returns -1 for a hidden or absent child, a null
	 * argument or no model.
	 */
	@Override
	public int getIndexOfChild(final Object parent, final Object child) {

		int l_counter = -1;

		if (m_model != null && parent != null && child != null) {

			final int l_childCount = m_model.getChildCount(parent);
			for (int i = 0; i < l_childCount; i++) {

				final Object l_child = m_model.getChild(parent, i);
				if (isNodeFiltered(l_child)) {
					l_counter++;
				}
				if (l_child == child) {
					return isNodeFiltered(l_child) ? l_counter : -1;
				}
			}
		}

		LOG.log(Level.FINE, "getIndexOfChild({0}, {1});", new Object[] { parent,
				child });
		return -1;
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {

		m_listeners.add(TreeModelListener.class, l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {

		m_listeners.remove(TreeModelListener.class, l);
	}

	public void addTreeModelFilterListener(ITreeModelFilterListener listener) {

		m_listeners.add(ITreeModelFilterListener.class, listener);
	}

	public void removeTreeModelFilterListener(ITreeModelFilterListener listener) {

		m_listeners.remove(ITreeModelFilterListener.class, listener);
	}

	private TreeModelListener[] getListeners() {

		return m_listeners.getListeners(TreeModelListener.class);
	}

	/**
	 * Each fire method wraps its arguments in one TreeModelEvent with this model as source, logs
	 * it at INFO and hands that same event to every registered TreeModelListener.
	 */
	protected void fireNodesChanged(final TreePath parentPath, int[] removedIndices,
			final Object[] removedNodes) {

		final TreeModelEvent l_treeModelEvent = new TreeModelEvent(this, parentPath,
				removedIndices, removedNodes);
		LOG.log(Level.INFO, "nodes changed: {0}", l_treeModelEvent);
		final TreeModelListener[] l_listenerList = getListeners();
		for (int i = 0; i < l_listenerList.length; i++) {

			l_listenerList[i].treeNodesChanged(l_treeModelEvent);
		}
	}

	protected void fireNodesRemoved(final TreePath parentPath, int[] removedIndices,
			final Object[] removedNodes) {

		final TreeModelEvent l_treeModelEvent = new TreeModelEvent(this, parentPath,
				removedIndices, removedNodes);
		LOG.log(Level.INFO, "nodes removed: {0}", l_treeModelEvent);
		final TreeModelListener[] l_listenerList = getListeners();
		for (int i = 0; i < l_listenerList.length; i++) {

			l_listenerList[i].treeNodesRemoved(l_treeModelEvent);
		}
	}

	protected void fireNodesInserted(final TreePath parentPath, int[] addedIndices,
			final Object[] addedNodes) {

		final TreeModelEvent l_treeModelEvent = new TreeModelEvent(this, parentPath,
				addedIndices, addedNodes);
		LOG.log(Level.INFO, "nodes inserted: {0}", l_treeModelEvent);
		final TreeModelListener[] l_listenerList = getListeners();
		for (int i = 0; i < l_listenerList.length; i++) {

			l_listenerList[i].treeNodesInserted(l_treeModelEvent);
		}
	}

	protected void fireTreeStructureChanged(final TreePath parentPath,
			int[] removedIndices, final Object[] removedNodes) {

		final TreeModelEvent l_treeModelEvent = new TreeModelEvent(this, parentPath,
				removedIndices, removedNodes);
		LOG.log(Level.INFO, "structure changed: {0}", l_treeModelEvent);
		final TreeModelListener[] l_listenerList = getListeners();
		for (int i = 0; i < l_listenerList.length; i++) {

			l_listenerList[i].treeStructureChanged(l_treeModelEvent);
		}
	}

	/**
	 * Re-fires the wrapped model's events in terms of visible positions; events whose parent path
	 * holds a hidden node are dropped.
	 */
	private class TreeModelListenerAdapter implements TreeModelListener {

		private TreeModelListenerAdapter() {

		}

		/**
		 * Keeps the visible children of the event in their order; a null children array comes back
		 * as null.
		 */
		private Object[] removeHiddenNodes(final TreeModelEvent e) {

			final Object[] l_nodes = e.getChildren();
			if (l_nodes != null) {

				final List<Object> l_result = new ArrayList<Object>(l_nodes.length);
				for (int i = 0; i < l_nodes.length; i++) {

					if (isNodeFiltered(l_nodes[i])) {

						l_result.add(l_nodes[i]);
					}
				}
				return l_result.toArray();
			}
			return l_nodes;
		}

		/**
		 * Walks both arrays in step by identity, so visibleChildren must be an in-order
		 * subsequence of the event's children. For example, children A, B and C at indices 0, 2
		 * and 5 with B hidden give the visible indices of A and C.
		 */
		private int[] removeHiddenIndices(final TreeModelEvent e,
				final Object[] visibleChildren) {

			final Object[] l_allChildren = e.getChildren();
			final int[] l_visibleIndices = new int[visibleChildren.length];
			int l_visiIndexPos = 0;
			for (int i = 0; i < l_allChildren.length; i++) {

				if (l_visiIndexPos < visibleChildren.length
						&& l_allChildren[i] == visibleChildren[l_visiIndexPos]) {

					// Positions come from the current wrapped model through getIndexOfChild, which
					// fits inserts and changes, where the children are present, but not removals.
					l_visibleIndices[l_visiIndexPos] = getIndexOfChild(e.getTreePath()
							.getLastPathComponent(), l_allChildren[i]);
					l_visiIndexPos++;
				}
			}
			// Fails if some visible child did not turn up among the event's children in the same
			// order.
			Assert.evalAssertion(l_visiIndexPos == l_visibleIndices.length);
			return l_visibleIndices;
		}

		/**
		 * Removed children are gone from the wrapped model, so the old child list is rebuilt by
		 * merging current children with removed ones at their old indices, which must be
		 * ascending. With A, B (hidden), C and D before C at index 2 goes, the walk counts A,
		 * skips B and records C at visible index 1.
		 */
		private int[] removedVisibleIndices(final TreeModelEvent e,
				final Object[] visibleChildren) {

			final Object l_parent = e.getTreePath().getLastPathComponent();
			final int[] l_allIndices = e.getChildIndices();
			final Object[] l_allChildren = e.getChildren();
			final int[] l_visibleIndices = new int[visibleChildren.length];
			// Length of the child list before removal: current count plus removed count.
			final int l_total = getModel().getChildCount(l_parent) + l_allIndices.length;
			int l_removedPos = 0;
			int l_modelPos = 0;
			int l_visible = 0;
			int l_resultPos = 0;
			for (int l_pos = 0; l_pos < l_total; l_pos++) {

				final Object l_node;
				if (l_removedPos < l_allIndices.length && l_allIndices[l_removedPos] == l_pos) {

					l_node = l_allChildren[l_removedPos++];
					if (isNodeFiltered(l_node) && l_resultPos < l_visibleIndices.length) {
						// The number of visible siblings seen so far is the removed node's old
						// visible position.
						l_visibleIndices[l_resultPos++] = l_visible;
					}
				} else {

					l_node = getModel().getChild(l_parent, l_modelPos++);
				}
				if (isNodeFiltered(l_node)) {
					l_visible++;
				}
			}
			return l_visibleIndices;
		}

		/**
		 * Visible changed children are re-fired with their visible indices; if none are visible,
		 * or the event had no children, a change of the parent path alone is fired with null
		 * indices and children.
		 */
		@Override
		public void treeNodesChanged(final TreeModelEvent e) {

			final TreePath l_treePath = e.getTreePath();
			if (isPathVisible(l_treePath)) {

				final Object[] l_visibleChildren = removeHiddenNodes(e);
				if (l_visibleChildren != null && l_visibleChildren.length > 0) {


					final int[] l_visibleIndices;
					l_visibleIndices = removeHiddenIndices(e, l_visibleChildren);

					fireNodesChanged(l_treePath, l_visibleIndices, l_visibleChildren);
				} else {

					fireNodesChanged(l_treePath, null, null);
				}
			}
		}

		/**
		 * Inserts of only hidden nodes, or under a hidden path, produce no event.
		 */
		@Override
		public void treeNodesInserted(final TreeModelEvent e) {

			final TreePath l_treePath = e.getTreePath();
			if (isPathVisible(l_treePath)) {

				final Object[] l_visibleChildren = removeHiddenNodes(e);
				if (l_visibleChildren != null && l_visibleChildren.length > 0) {

					final int[] l_visibleIndices = removeHiddenIndices(e, l_visibleChildren);
					fireNodesInserted(e.getTreePath(), l_visibleIndices,
							l_visibleChildren);
				}
			}
		}

		@Override
		public void treeNodesRemoved(final TreeModelEvent e) {

			final TreePath l_treePath = e.getTreePath();
			if (isPathVisible(l_treePath)) {

				final Object[] l_visibleChildren = removeHiddenNodes(e);
				if (l_visibleChildren != null && l_visibleChildren.length > 0) {

					// Uses removedVisibleIndices because the removed nodes are no longer in the
					// wrapped model.
					final int[] l_visibleIndices = removedVisibleIndices(e, l_visibleChildren);
					fireNodesRemoved(e.getTreePath(), l_visibleIndices, l_visibleChildren);
				}
				// Purging follows the event, since removedVisibleIndices needs removed hidden
				// nodes still listed to count correctly; afterwards neither the removed nodes nor
				// their descendants stay in the filter list.
				removeFromFilter(e.getChildren());
			}
		}

		void removeFromFilter(final Object nodes[]) {

			if (getModel() != null && nodes != null) {

				for (int i = 0; i < nodes.length; i++) {

					removeFromFilterRek(nodes[i]);
				}
			}
		}

		/**
		 * Walks the subtree depth first through the wrapped model, dropping descendants before the
		 * node itself, so the wrapped model must still answer child queries for the removed node.
		 */
		private void removeFromFilterRek(Object node) {

			final int l_childCount = TreeModelFilter.this.getModel().getChildCount(
					node);
			for (int i = 0; i < l_childCount; i++) {

				removeFromFilterRek(TreeModelFilter.this.getModel()
						.getChild(node, i));
			}
			m_filteredNodes.remove(node);
		}

		/**
		 * Forwarded with the same path and indices but no children, only for a visible path; child
		 * indices are expected to be absent or empty.
		 */
		@Override
		public void treeStructureChanged(final TreeModelEvent e) {

			final TreePath l_treePath = e.getTreePath();
			if (isPathVisible(l_treePath)) {

				Assert.evalAssertion(e.getChildIndices() == null
						|| e.getChildIndices().length == 0);

				fireTreeStructureChanged(e.getTreePath(), e.getChildIndices(), null);
			}
		}
	}
}
