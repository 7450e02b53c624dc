/*
 * Tree item that loads its children from its factory the first time it is expanded. A non-leaf
 * item gets a placeholder child so the tree shows it as expandable. On first expansion the
 * placeholder is cleared, the children are collected in a task started through AsyncUtils, and the
 * result is then set as the item's children.
 */
package de.galrivio.davinci.ui.treeview;

import de.galrivio.davinci.ui.AsyncUtils;

import java.util.stream.Stream;

import javafx.beans.InvalidationListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

public class StyledTreeItem<T> extends TreeItem<T>
{
	private boolean _loaded;
	private StyledTreeItemFactory<T> _factory;


	public StyledTreeItem(T val, StyledTreeItemFactory<T> factory)
	{
		super(val);
		_factory = factory;
		if (!_factory.isLeaf(val))
		{
			// placeholder child so the item can be expanded before its children are loaded
			getChildren().add(new TreeItem<>());
			expandedProperty().addListener((InvalidationListener) o -> {
				if (isExpanded() && !_loaded)
				{
					// load children
					_loaded = true;
					getChildren().clear();
					Stream<StyledTreeItem<T>> stream = _factory.getChildren(getValue());
					AsyncUtils.doAsync(() -> {
						ObservableList<TreeItem<T>> newChildren = FXCollections.observableArrayList();
						stream.forEach(c -> newChildren.add(c));
						stream.close();
						return newChildren;
					})
					.thenAccept((items) -> getChildren().setAll(items));
				}
			});

		}
	}

}
