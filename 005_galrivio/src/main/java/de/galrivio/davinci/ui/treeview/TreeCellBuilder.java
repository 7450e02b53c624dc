/*
 * Fluent builder for a cell factory that a TreeView calls to make EnhancedTreeCells. Setters store
 * callbacks and return the builder for chaining. build returns a Callback that makes a new cell on
 * each call and copies the current callbacks into it.
 */
package de.galrivio.davinci.ui.treeview;

import de.galrivio.davinci.core.Range;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
import javafx.scene.input.ContextMenuEvent;
import javafx.util.Callback;

public class TreeCellBuilder<T>
{
	/**
	 * Defaults are text from toString and a context menu creator that does nothing. The other
	 * callbacks start null, which gives cells no graphic and no tooltip and makes no item
	 * editable.
	 */
	private Function<T, String> _textGetter = item -> item.toString();
	private Function<T, Node> _gfxGetter = null;
	private Function<T, Tooltip> _tooltipGetter = null;
	private Function<T, Boolean> _itemEditableGetter = null;
	private BiConsumer<ContextMenuEvent, T> _contextMenuCreator = (event, item) -> {};
	private BiFunction<String, T, Range<Integer>> _editorSelectedRangeGetter = null;
	private BiFunction<String, T, T> _itemRenamer = null;
	private Consumer<TreeCell<T>> _cellModifier = null;

	public TreeCellBuilder<T> setCellModifier(Consumer<TreeCell<T>> cellModifier)
	{
		_cellModifier = cellModifier;
		return this;
	}

	public TreeCellBuilder<T> setGraphicGetter(Function<T, Node> gfxGetter)
	{
		_gfxGetter = gfxGetter;
		return this;
	}

	public TreeCellBuilder<T> setTextGetter(Function<T, String> textGetter)
	{
		_textGetter = textGetter;
		return this;
	}

	public TreeCellBuilder<T> setTooltipGetter(Function<T, Tooltip> tooltipGetter)
	{
		_tooltipGetter = tooltipGetter;
		return this;
	}

	public TreeCellBuilder<T> setContextMenuCreator(BiConsumer<ContextMenuEvent, T> contextMenuCreator)
	{
		_contextMenuCreator = contextMenuCreator;
		return this;
	}

	public TreeCellBuilder<T> setEditorSelectedRangeGetter(BiFunction<String, T, Range<Integer>> editorSelectedRangeGetter)
	{
		_editorSelectedRangeGetter = editorSelectedRangeGetter;
		return this;
	}
	
	public TreeCellBuilder<T> setItemRenamer(BiFunction<String, T, T> itemRenamer)
	{
		_itemRenamer = itemRenamer;
		return this;
	}
	
	public TreeCellBuilder<T> setItemEditableGetter(Function<T, Boolean> itemEditableGetter)
	{
		_itemEditableGetter = itemEditableGetter;
		return this;
	}

	public Callback<TreeView<T>, TreeCell<T>> build()
	{
		// Fields are read each time a cell is created, so setters called after build still affect
		// cells made later.
		return (tree) ->
		{
			EnhancedTreeCell<T> treecell = new EnhancedTreeCell<T>();
			treecell.setGraphicGetter(_gfxGetter);
			treecell.setTextGetter(_textGetter);
			treecell.setTooltipGetter(_tooltipGetter);
			treecell.setContextMenuCreator(_contextMenuCreator);
			treecell.setEditorSelectedRangeGetter(_editorSelectedRangeGetter);
			treecell.setItemRenamer(_itemRenamer);
			treecell.setItemEditableGetter(_itemEditableGetter);
			// The modifier runs after all callbacks are set, so it receives a fully configured
			// cell.
			if (_cellModifier != null)
			{
				_cellModifier.accept(treecell);
			}
			return treecell;
		};
	}
}
