/*
 * Creates per-node policies that hide or show nodes of the main tree through a shared
 * TreeModelFilter. createPolicy picks a policy by node type. The caller then runs initialize,
 * which reads the node's user level range, condition and children, registers listeners and sets
 * the filter. Later, terminate removes those listeners. Listener callbacks update the cached flags
 * and apply the filter again, and hiding a node also closes the device pages open at or below it
 * through the tree controller.
 */
package de.galrivio.sopas.framework.frontend.treeview.policy;

import de.galrivio.sopas.framework.common.DeviceListenerAdapter;
import de.galrivio.sopas.framework.common.IAuthenticatorListener;
import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IConditionListener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.dialogs.components.tree.ITreeModelFilterListener;
import de.galrivio.sopas.framework.frontend.dialogs.components.tree.TreeModelFilter;
import de.galrivio.sopas.framework.frontend.dialogs.components.tree.TreeUtils;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;
import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractDeviceNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractTreeNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.ConditionNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.ConditionsNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.DeviceNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.PageNode;
import de.galrivio.sopas.uiutils.SwingUtil;
import de.galrivio.sopas.utils.Assert;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DefaultTreePolicyFactory implements ITreePolicyFactory {

	private final TreeModelFilter m_model;

	private final ITreeController m_treeController;

	/**
	 * Policy for device nodes. The node is hidden when its condition is false, when the current
	 * user level is outside its range, or when it is a page node without a device page and has no
	 * visible child.
	 */
	static class DefaultPolicy implements ITreePolicy {

		protected final TreeModelFilter          m_model;
		protected AbstractDeviceNode             m_node;

		private IDeviceObject                    m_device;
		private UserLevel                        m_minUserLevel;
		private UserLevel                        m_maxUserLevel;
		private ICondition                       m_condition;
		private ConditionListenerAdapter         m_conditionListenerAdapter;
		private UserLevelListenerAdapter         m_userLevelListenerAdapter;
		private TreeModelFilterListenerAdapter	m_treeModelFilterListenerAdapter;
		/**
		 * Both flags start true and stay true when the node has no narrowed level range or no
		 * resolvable condition, so those checks then never hide it.
		 */
		protected boolean                        m_userLevelWithinRange;
		protected boolean                        m_conditionIsTrue;
		protected final ITreeController          m_treeController;
		/**
		 * Set only by checkChildren; it stays false for nodes that method skips.
		 */
		private boolean							m_isSimpleNodeWithoutChildren;

		class UserLevelListenerAdapter implements IAuthenticatorListener {

			@Override
			public void userLevelChanged(UserLevel oldLevel, UserLevel newLevel) {
               m_userLevelWithinRange = newLevel.isBetween(m_minUserLevel, m_maxUserLevel);
               updateModel();
			}

			@Override
			public void hasExclusiveAccessChanged(boolean hasExclusiveAccess) {
			}
		}

		class ConditionListenerAdapter implements IConditionListener {

			@Override
			public void conditionChanged(String conditionName, boolean newState) {
				m_conditionIsTrue = newState;
				updateModel();
			}
		}

		class TreeModelFilterListenerAdapter implements ITreeModelFilterListener {

			/**
			 * Ignores which node changed: any filter change in the model makes this node recount
			 * its visible children.
			 */
			@Override
			public void filterChanged(TreeNode node, boolean filtered) {
				checkChildren();
			}

		}

		public DefaultPolicy(ITreeController treeController, TreeModelFilter model) {
			m_treeController = treeController;
			m_model = model;
			m_userLevelWithinRange = true;
			m_conditionIsTrue = true;
			m_isSimpleNodeWithoutChildren = false;
		}

		@Override
		public void initialize(AbstractTreeNode node) {
			Assert.evalAssertion(node instanceof AbstractDeviceNode);

			m_node = (AbstractDeviceNode)node;
			m_device = m_node.getDevice();

			m_minUserLevel = m_node.getMinUserLevel();
			m_maxUserLevel = m_node.getMaxUserLevel();
			// The authenticator is only watched when the range is narrower than MIN to MAX. The
			// device must then be non-null, since it is dereferenced here.
			if (!m_minUserLevel.equals(UserLevel.MIN) || !m_maxUserLevel.equals(UserLevel.MAX)) {
				m_userLevelListenerAdapter = new UserLevelListenerAdapter();
				m_device.getAuthenticator().addAuthenticatorListener(m_userLevelListenerAdapter);

				UserLevel l_currentUserLevel = m_device.getAuthenticator().getCurrentUserLevel();
				m_userLevelWithinRange = l_currentUserLevel.isBetween(m_minUserLevel, m_maxUserLevel);
			}

			String l_conditionName = m_node.getConditionName();
			if (l_conditionName != null && l_conditionName.length() > 0) {
				// If the device has no condition by this name, nothing is registered and no
				// condition hides the node.
				m_condition = m_device.getCondition(l_conditionName);
				if (m_condition != null) {
					m_conditionListenerAdapter = new ConditionListenerAdapter();
					m_condition.addConditionListener(m_conditionListenerAdapter);
					m_conditionIsTrue = m_condition.getState();
				}
			}

			// register filter listener if node is a PageNode without device page
			if ((m_node instanceof PageNode) && !(((PageNode)m_node).hasDevicePage())) {
				// A DeviceNode with no page name also registers here, but checkChildren returns
				// early for it, so its flag stays false.
				m_treeModelFilterListenerAdapter = new TreeModelFilterListenerAdapter();
				m_model.addTreeModelFilterListener(m_treeModelFilterListenerAdapter);
				checkChildren();
			}

			// Runs even when checkChildren already did, so the final filter reflects all three
			// flags.
			updateModel();
		}

		@Override
		public void terminate() {
			if (m_conditionListenerAdapter != null) {
				m_condition.removeConditionListener(m_conditionListenerAdapter);
				m_conditionListenerAdapter = null;
			}

			if (m_userLevelListenerAdapter != null) {
				m_device.getAuthenticator().removeAuthenticatorListener(m_userLevelListenerAdapter);
			}

			// deregister from model listener
			if (m_treeModelFilterListenerAdapter != null) {
				m_model.removeTreeModelFilterListener(m_treeModelFilterListenerAdapter);
				m_treeModelFilterListenerAdapter = null;
			}
		}

		/**
		 * Hands the recursive close to SwingUtil.invokeThreadSafeDontWait; m_node is read when the
		 * task runs.
		 */
		protected void closeOpenDevicePages() {
		   SwingUtil.invokeThreadSafeDontWait(new Runnable() {
            @Override
            public void run() {
               closeDevicePages(m_node);
            }
		   });
		}

		/**
		 * Depth-first: removes this node's page if it has a DevicePageIdent, then walks every
		 * child through the TreeNode API, which includes children the filter hides. A null node
		 * does nothing.
		 */
		final void closeDevicePages(TreeNode node) {
			if (node instanceof PageNode) {
				PageNode l_pageNode = (PageNode)node;
				DevicePageIdent l_devicePageIdent = l_pageNode.getDevicePageIdent();
				if (l_devicePageIdent != null) {
					m_treeController.removeDevicePage(l_devicePageIdent);
				}
			}
			if (node != null) {
				TreeNode l_treeNode = node;
				final int l_childCount = l_treeNode.getChildCount();
				for (int i = 0; i < l_childCount; i++) {
					TreeNode l_child = node.getChildAt(i);
					closeDevicePages(l_child);
				}
			}
		}

      /**
       * Performs the actual update of the tree model. Closes the open device pages
       * below the node if it is filtered and updates the node's filter state.
       */
      protected void updateModel() {
         // A false condition, a level out of range, or an empty page node each hide the node. For
         // example, condition true, level in range and one visible child give false.
         final boolean l_filtered = !m_conditionIsTrue || !m_userLevelWithinRange || m_isSimpleNodeWithoutChildren;
         if (l_filtered) {
        	 // Pages are closed only when hiding; showing the node again reopens nothing.
        	 closeOpenDevicePages();
         }
			// The filter is set later on the event dispatch thread. l_filtered is captured now, so
			// a later flag change needs another call.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					m_model.setNodeFilter(m_node, l_filtered);
				}
			});
      }

		// only has an effect if node is a PageNode without device page
		public void checkChildren() {
			// Device nodes are skipped too, although they are page nodes.
			if ((m_node instanceof DeviceNode) || !(m_node instanceof PageNode) || ((PageNode)m_node).hasDevicePage()) {
				return;
			}
			// Starts true and is cleared by the first visible child. With three children where
			// the second is visible, the result is false and the loop stops there.
			m_isSimpleNodeWithoutChildren = true;
			// Children come from the unfiltered base model, and each is tested against the filter.
			// A node with no children keeps the flag true and is hidden.
			TreeModel l_baseModel = m_model.getModel();
			int l_childCount = l_baseModel.getChildCount(m_node);
			for (int i = 0; i < l_childCount; i++) {
				Object l_child = l_baseModel.getChild(m_node, i);
				if (!m_model.isNodeFiltered(l_child)) {
					m_isSimpleNodeWithoutChildren = false;
					break;
				}
			}
			updateModel();
		}
	}

	/**
	 * DevicePolicy
	 * 
	 * Will be used for all device nodes.
	 */
	static class DevicePolicy extends DefaultPolicy {

		/**
		 * Adds no behaviour to DefaultPolicy; only the type differs.
		 */
		public DevicePolicy(ITreeController treeController, TreeModelFilter model) {
			super(treeController, model);
		}
	}

	/**
	 * Reuses DefaultPolicy's listeners and flags but replaces updateModel, so the children check
	 * never hides such a node.
	 */
	static class ConditionPolicy extends DefaultPolicy {

		public ConditionPolicy(ITreeController treeController, TreeModelFilter model) {
			super(treeController, model);
		}

		/**
		 * Filters the node while its condition is true or the user level is out of range.
		 */
		@Override
		protected void updateModel() {
         boolean l_filtered = m_conditionIsTrue || !m_userLevelWithinRange;

         if (l_filtered) {
            closeOpenDevicePages();
         }

         // Unlike the default policy, the filter is set at once on the calling thread rather than
         // through invokeLater.
         m_model.setNodeFilter(m_node, l_filtered);
      }
	}

	/**
	 * Policy for the conditions node: shown only while its device reports an inconsistent state,
	 * and hidden while it is consistent.
	 */
	static class ConditionsPolicy implements ITreePolicy {

		class MyDeviceListenerAdapter extends DeviceListenerAdapter {
			@Override
			public void consistentStateChanged(Object src, boolean isConsistent) {
				m_consistent = isConsistent;
				updateModel();
			}
		}

		private final ITreeController    m_treeController;
		private final TreeModelFilter    m_model;
		private AbstractDeviceNode       m_node;
		private MyDeviceListenerAdapter  m_deviceListenerAdapter;
		private boolean                  m_consistent;
		private IDeviceObject            m_device;

		public ConditionsPolicy(ITreeController treeController, TreeModelFilter model) {
			m_treeController = treeController;
			m_model = model;
		}

		@Override
		public void initialize(AbstractTreeNode node) {
			Assert.evalAssertion(node instanceof AbstractDeviceNode);

			m_node = (AbstractDeviceNode)node;

			m_device = m_node.getDevice();
			// Prevents a second listener from being added if initialize runs again on the same
			// policy.
			if (m_deviceListenerAdapter == null) {
				m_deviceListenerAdapter = new MyDeviceListenerAdapter();
				m_device.addDeviceListener(m_deviceListenerAdapter);
			}
			m_consistent = m_device.isConsistent();
			updateModel();
		}

		@Override
		public void terminate() {
			// The null checks let terminate run twice, or before initialize, without error.
			if (m_device != null) {
				if (m_deviceListenerAdapter != null) {
					m_device.removeDeviceListener(m_deviceListenerAdapter);
					m_deviceListenerAdapter = null;
				}
				m_device = null;
			}
			m_node = null;
		}

		/**
		 * Performs the actual update of the tree model. Filters the node according to the
		 * device's consistent state and, if inconsistent, expands the node when it is expanded
		 * and has children.
		 */
		protected void updateModel() {
			// A value of true when consistent hides the node; false shows it.
			m_model.setNodeFilter(m_node, m_consistent);

			if (!m_consistent) {
				// Both paths come from TreeUtils.getTreePath(m_node). The expand happens only if
				// that path is already expanded in the JTree and the model gives the node at least
				// one child.
				JTree l_tree = m_treeController.getTree();
				TreeNode[] l_parentPath = TreeUtils.getTreePath(m_node);
				boolean l_isParentExpanded = l_tree.isExpanded(new TreePath(l_parentPath));
				boolean l_hasChildren = l_tree.getModel().getChildCount(m_node) > 0;
				if (l_isParentExpanded && l_hasChildren) {
					TreeNode[] l_treePath = TreeUtils.getTreePath(m_node);
					l_tree.expandPath(new TreePath(l_treePath));
				}
			}
		}
	}

	/** 
	 * Constructor for DefaultTreePolicyFactory.
	 * 
	 * @param treeController m_treeController
	 * @param model model
	 */
	public DefaultTreePolicyFactory(ITreeController treeController, TreeModelFilter model) {
		m_treeController = treeController;
		m_model = model;
	}

	@Override
	public ITreePolicy createPolicy(AbstractTreeNode node) {
		// The first matching type wins, so the order matters: DeviceNode must precede
		// AbstractDeviceNode because it is a PageNode. Nodes matching none of the checks get no
		// policy.
		if (node instanceof ConditionsNode) {
			return new ConditionsPolicy(m_treeController, m_model);
		}
		if (node instanceof ConditionNode) {
			return new ConditionPolicy(m_treeController, m_model);
		}
		if (node instanceof DeviceNode) {
			return new DevicePolicy(m_treeController, m_model);
		}
		if (node instanceof AbstractDeviceNode) {
			return new DefaultPolicy(m_treeController, m_model);
		}
		return null;
	}
}
