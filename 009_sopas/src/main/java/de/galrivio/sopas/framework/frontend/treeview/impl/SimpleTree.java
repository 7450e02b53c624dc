/*
 * Shows one device at a time. Each deviceAdded builds that device's node tree, makes it the root
 * of a new base model, terminates the previous tree and selects the new root. It also listens to
 * the device parameters named as label variables in that tree and refreshes the root node when any
 * of them changes. deviceRemoved detaches those listeners and terminates the device's node, and
 * removeTree drops the model. Mapping, node index setting and rebuild callbacks do nothing here.
 */
package de.galrivio.sopas.framework.frontend.treeview.impl;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IParameterListener;
import de.galrivio.sopas.framework.common.ParameterListenerAdapter;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.dnd.compound.ITransferSupport;
import de.galrivio.sopas.framework.frontend.treeview.IDeviceTreeBuilder;
import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractDeviceNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractTreeNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.DeviceNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

public class SimpleTree extends AbstractProjectTree
{
	private static final long serialVersionUID = 1L;

	/**
	 * Parameters that m_labelVarListener was added to, kept so the listener can later be removed
	 * from each one.
	 */
	private Set<IDeviceParameter> m_labelVariables;

	/**
	 * A single listener shared by all label parameters of the current device; replaced on each
	 * deviceAdded.
	 */
	private IParameterListener m_labelVarListener;

	/**
	 * Any change of a label parameter sends nodeChanged for the device node given at creation,
	 * then calls updateUI.
	 */
	private class LabelVariableListener extends ParameterListenerAdapter
	{
		private TreeNode m_deviceNode;

		private LabelVariableListener(TreeNode deviceNode)
		{
			m_deviceNode = deviceNode;
		}

		@Override
		public void valueChanged(Object src, Object newValue)
		{
			getBaseModel().nodeChanged(m_deviceNode);
			updateUI();
		}
	}

	public SimpleTree(IContext context, IDeviceTreeBuilder treeBuilder)
	{
		super(context, treeBuilder);
	}

	@Override
	protected List<ITransferSupport> createDefaultTransferSupports()
	{
		List<ITransferSupport> l_supports = new ArrayList<ITransferSupport>();
		l_supports.addAll(super.createDefaultTransferSupports());
		return l_supports;
	}

	@Override
	public void removeTree()
	{
		// A null base model terminates the old root and leaves the tree empty.
		replaceModel(null);
	}

	@Override
	public void deviceAdded(IDeviceObject device)
	{
		DeviceNode l_deviceNode = getTreeBuilder().buildDeviceTree(device);
		// Detaches the built node from any parent so it can be the root of its own model.
		l_deviceNode.setParent(null);
		TreeModel l_newModel = new DefaultTreeModel(l_deviceNode);
		// The old device tree is terminated here, before the new node is initialized with the
		// context and the policy factory, which stays null unless initialize has run.
		replaceModel(l_newModel);
		l_deviceNode.initialize(m_context, getPolicyFactory());

		selectNode(l_deviceNode);
		// Listeners of the previous device are removed before the fields are overwritten;
		// otherwise the old parameters would keep refreshing a node that is no longer shown.
		removeLabelVariableListener();
		m_labelVariables = new HashSet<IDeviceParameter>();
		m_labelVarListener = new LabelVariableListener(l_deviceNode);
		List<String> l_vars = new ArrayList<String>();
		// Names with no matching device parameter are skipped below.
		collectLabelVariables(l_deviceNode, l_vars);
		for (String l_labelVar : l_vars)
		{
			IDeviceParameter l_parameter = device.getParameter(l_labelVar);
			if (l_parameter != null)
			{
				l_parameter.addParameterListener(m_labelVarListener);
				m_labelVariables.add(l_parameter);
			}
		}
	}

	/**
	 * Detaches the label variable listener from the parameters of the device added last; does
	 * nothing while m_labelVariables is null, before deviceAdded or after deviceRemoved.
	 */
	private void removeLabelVariableListener()
	{
		if (m_labelVariables != null)
		{
			for (IDeviceParameter l_parameter : m_labelVariables)
			{
				l_parameter.removeParameterListener(m_labelVarListener);
			}
		}
	}

	/**
	 * Pre-order walk that adds the non-null label variable of each AbstractDeviceNode; the cast
	 * requires every child to be a DefaultMutableTreeNode.
	 */
	private void collectLabelVariables(DefaultMutableTreeNode node,
			List<String> l_vars)
	{
		if (node instanceof AbstractDeviceNode)
		{
			String l_labelVariable = ((AbstractDeviceNode) node).getLabelVariable();
			if (l_labelVariable != null)
			{
				l_vars.add(l_labelVariable);
			}
		}

		Enumeration<?> l_children = node.children();
		while (l_children.hasMoreElements())
		{
			DefaultMutableTreeNode l_nextElement = (DefaultMutableTreeNode) l_children.nextElement();
			collectLabelVariables(l_nextElement, l_vars);
		}
	}

	@Override
	public void deviceRemoved(IDeviceObject device)
	{
		// Requires an earlier deviceAdded, since m_labelVariables is used here without a null
		// check.
		removeLabelVariableListener();
		m_labelVariables.clear();
		m_labelVariables = null;
		m_labelVarListener = null;

		DeviceNode l_deviceNode = findDeviceNode(device);

		// remember selected node
		int[] l_sel = getSelectionRows();

		// The selected rows were read before this line so a row can be selected again once the
		// node is gone; findDeviceNode must have found the node, as it is used without a check.
		l_deviceNode.terminate();

		// set new selection if there is some
		if (l_sel.length > 0)
		{
			// Clamps to the last remaining row, e.g. row 3 selected with 2 rows left gives min(1,
			// 3) = 1.
			setSelectionRow(Math.min(getRowCount() - 1, l_sel[0]));
		}
	}

	@Override
	public void deviceMappingChanged(IDeviceObject device)
	{
		// nothing to do here!
	}

	@Override
	public void setNodeIndex(AbstractTreeNode node, int newIndex)
	{
		// nothing to do here!
	}

	@Override
	public int getMaxNodeIndex()
	{
		// Highest index among the root's children, e.g. 4 children give 3 and none give -1.
		return getModel().getChildCount(getRoot()) - 1;
	}

	@Override
	public int getNodeIndex(AbstractTreeNode node)
	{
		// Position of node among the root's direct children in the shown model; by the TreeModel
		// contract a node that is not a child yields -1.
		return getModel().getIndexOfChild(getRoot(), node);
	}

	@Override
	public void rebuildTree(IDeviceObject[] devices)
	{
		// nothing to do here!
	}
}
