package de.galrivio.sopas.framework.frontend.treeview.visitor;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.treeview.nodes.DeviceNode;

import javax.swing.tree.TreeModel;

/**
 * Visitor to search for a devices DeviceNode in the tree model
 */
public class FindDeviceNodeVisitor implements ITreeNodeVisitor
{

	private final IDeviceObject m_device;
	private DeviceNode m_searchResult;

	public FindDeviceNodeVisitor(final IDeviceObject device)
	{
		m_device = device;
	}

	public DeviceNode getSearchResult()
	{
		return m_searchResult;
	}

	public int visit(final TreeModel model, final Object node)
	{
		int l_flag = 0;

		if (node instanceof DeviceNode) {
			final DeviceNode l_deviceNode = (DeviceNode) node;
			// Compared by identity; subtrees of other devices' nodes are not searched.
			if (l_deviceNode.getDevice() == m_device) {
				m_searchResult = l_deviceNode;
				// found, end the search
				l_flag = 2;
			} else {
				// device node belongs to another device, skip its subtree
				l_flag = 1;
			}
		}

		return l_flag;
	}

}
