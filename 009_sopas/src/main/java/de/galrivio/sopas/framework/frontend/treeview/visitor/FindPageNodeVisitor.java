/*
 * Searches the tree for the page node whose DevicePageIdent equals a given one and stores it for
 * getSearchResult. The visit flags are 0 to continue, 1 to skip a subtree and 2 to end the search.
 */
package de.galrivio.sopas.framework.frontend.treeview.visitor;

import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractDeviceNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.PageNode;

import javax.swing.tree.TreeModel;

public class FindPageNodeVisitor implements ITreeNodeVisitor
{
	private final DevicePageIdent m_ident;
	private PageNode m_searchResult;

	public FindPageNodeVisitor(final DevicePageIdent ident)
	{
		m_ident = ident;
	}

	public PageNode getSearchResult()
	{
		return m_searchResult;
	}

	public int visit(final TreeModel model, final Object node)
	{
		int l_flag = 0;
		if (node instanceof AbstractDeviceNode)
		{
			final AbstractDeviceNode l_abstractTreeNode = (AbstractDeviceNode) node;

			// A device node of a different device, compared by reference, prunes its whole
			// subtree, so only the ident's own device is searched.
			if (l_abstractTreeNode.getDevice() != m_ident.getDevice())
			{
				// node belongs to another device, skip its subtree
				return 1;
			}

			if (node instanceof PageNode)
			{
				final PageNode l_pageNode = (PageNode) node;
				if (m_ident.equals(l_pageNode.getDevicePageIdent()))
				{
					m_searchResult = l_pageNode;
					// found, end the search
					l_flag = 2;
				}
			}
		}

		return l_flag;
	}
}
