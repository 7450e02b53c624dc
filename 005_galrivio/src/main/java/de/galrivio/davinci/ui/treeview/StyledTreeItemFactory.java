/*
 * Creates lazily loaded StyledTreeItems from a root value, a child generator and a leaf test; each
 * item it creates keeps a reference back to it for loading its own children.
 */
package de.galrivio.davinci.ui.treeview;

import java.util.function.Function;
import java.util.stream.Stream;

public class StyledTreeItemFactory<T>
{
	private StyledTreeItem<T> _rootTreeItem;
	private Function<T, Stream<T>> _childGenerator;
	private Function<T, Boolean> _leafTest;

	public StyledTreeItemFactory(T root, Function<T, Stream<T>> childGenerator, Function<T, Boolean> leafTest)
	{
		_childGenerator = childGenerator;
		_leafTest = leafTest;
		// Built last, because the item's constructor already calls isLeaf, which needs the leaf
		// test.
		_rootTreeItem = new StyledTreeItem<>(root, this);
	}

	public StyledTreeItem<T> getRootTreeItem()
	{
		return _rootTreeItem;
	}

	public Stream<StyledTreeItem<T>> getChildren(T node)
	{
		return _childGenerator.apply(node).map(n -> new StyledTreeItem<>(n, this));
	}

	public boolean isLeaf(T node)
	{
		return _leafTest.apply(node);
	}
}
