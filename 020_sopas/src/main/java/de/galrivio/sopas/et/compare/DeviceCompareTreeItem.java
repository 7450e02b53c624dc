/*
 * Tree item whose leaf status comes from the wrapped node and whose loaded flag is copied from it
 * at construction, with recursive expand and collapse over its subtree.
 */
package de.galrivio.sopas.et.compare;

import de.galrivio.sopas.etlogic.compare.ITreeNode;

import javafx.scene.control.TreeItem;

public class DeviceCompareTreeItem extends TreeItem<ITreeNode>
{
	private boolean m_isLoaded;

	public DeviceCompareTreeItem(ITreeNode node)
	{
		super(node);

		setLoaded(node.isLoaded());
	}

	@Override
	public boolean isLeaf()
	{
		return getValue().isLeaf();
	}

	public boolean isLoaded()
	{
		return m_isLoaded;
	}

	void setLoaded(boolean loaded)
	{
		m_isLoaded = loaded;
	}

	public void expand()
	{
		expand(Integer.MAX_VALUE);
	}

	/**
	 * Expands children first, then itself. It stops at leaves, at items with no children, or at
	 * node level >= maxDepth, so maxDepth 2 leaves level-2 nodes closed. All children must be
	 * DeviceCompareTreeItem instances.
	 */
	public void expand(int maxDepth)
	{
		if (isLeaf())
		{
			return;
		}

		if (getValue().getLevel() >= maxDepth)
		{
			return;
		}

		if (getChildren().isEmpty())
		{
			return;
		}

		for (TreeItem<ITreeNode> l_item : getChildren())
		{
			((DeviceCompareTreeItem) l_item).expand(maxDepth);
		}

		setExpanded(true);
	}

	public void collapse()
	{
		if (isLeaf())
		{
			return;
		}

		if (!isExpanded())
		{
			return;
		}

		setExpanded(false);
		for (TreeItem<ITreeNode> l_item : getChildren())
		{
			((DeviceCompareTreeItem) l_item).collapse();
		}
		return;
	}
}
