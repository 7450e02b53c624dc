/*
 * A TreeCell whose display and in-place editing are driven by optional callbacks: text, graphic,
 * tooltip, context menu, editability, initial selection and renaming. updateItem renders an item
 * through those callbacks. startEdit swaps the label for a text field beside the item's graphic.
 * Losing focus or calling commitEdit passes the typed text to the renamer. The graphic shown
 * before editing is kept in a field so that cancelEdit and a changing commit can put it back.
 */
package de.galrivio.davinci.ui.treeview;

import de.galrivio.davinci.core.Range;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

public class EnhancedTreeCell<T> extends TreeCell<T>
{
	private BiConsumer<ContextMenuEvent, T> _contextMenuCreator;
	private Function<T, Node> _graphicNodeGetter;
	private Function<T, String> _textGetter;
	private Function<T, Tooltip> _tooltipGetter;
	private Function<T, Boolean> _itemEditableGetter;
	private BiFunction<String, T, Range<Integer>> _EditorSelectedRangeGetter;
	private BiFunction<String, T, T> _itemRenamer;
	private TextField textField = null;
	/**
	 * Graphic in place before editing began; cancelEdit and a commit that changes the item restore
	 * it.
	 */
	private Node graphicEditingBackup;

	@Override
	public void startEdit()
	{
		T item = getItem();
		// Without an editable-getter no item can be edited, so the cell stays in display mode.
		if (isEditable(item))
		{
			super.startEdit();
			String text = extractText(item);
			textField = createTextField(text);
			setText(null);
			graphicEditingBackup = getGraphic();
			Node graphicNode = getGraphicNode(getItem());
			setGraphic(graphicNode == null ? new HBox(textField) : new HBox(graphicNode, textField));
			textField.requestFocus();
			// Sizes the field to the text, so a 7-character name gives 7 columns.
			textField.setPrefColumnCount(textField.getText().length());
			// Without a range getter the whole text is selected, so "abc" selects 0 to 3.
			Range<Integer> range = getEditorSelectedRange(text, item);
			textField.selectRange(range.getMin(), range.getMax());
		}
	}

	private TextField createTextField(String text)
	{
		TextField textfield = new TextField(text);

		textfield.focusedProperty().addListener(new ChangeListener<Boolean>()
		{
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue)
			{
				// Losing focus commits the edit. commitEdit reads the typed text from the field,
				// so the item passed here only serves as the source for renaming.
				if (!newPropertyValue)
				{
					commitEdit(getItem());
				}
			}
		});
		return textfield;
	}

	@Override
	public void cancelEdit()
	{
		super.cancelEdit();
		setText(extractText(getItem()));
		setGraphic(graphicEditingBackup);
		setFocused(true);
	}

	@Override
	public void commitEdit(T item)
	{
		if (isEditing())
		{
			String text = textField.getText();
			// Empty text does nothing here, leaving the cell in edit mode.
			if (text.length() > 0)
			{

				T newItem = renameItem(text, item);
				// With no renamer, or one that returns an equal item, the edit ends as a cancel
				// and super.commitEdit is not called.
				if (newItem.equals(item))
				{
					cancelEdit();
				}
				else
				{
					// The new item is set first so the label is built from the renamed value
					// before the commit is passed on.
					setItem(newItem);
					setText(extractText(getItem()));
					setGraphic(graphicEditingBackup);
					super.commitEdit(newItem);
				}
				setFocused(true);
			}
		}
	}

	@Override
	public void updateItem(T item, boolean empty)
	{
		super.updateItem(item, empty);
		if (empty)
		{
			setText(null);
			setGraphic(null);
		}
		else if (isEditing() && textField != null)
		{
			// While editing, a re-render keeps the text field showing instead of the item's label.
			setGraphic(textField);
		}
		else
		{
			// The handler captures this item, so it is reinstalled on each update to follow the
			// cell's current item.
			setOnContextMenuRequested(event ->
			{
				if (_contextMenuCreator != null)
				{
					_contextMenuCreator.accept(event, item);
				}
			});
			setText(extractText(item));
			setGraphic(getGraphicNode(item));
			setTooltip(getTooltip(item));
		}
	}

	private String extractText(T item)
	{
		String res = null;
		if (_textGetter != null)
		{
			res = _textGetter.apply(item);
		}
		// Falls back to toString when no text getter is set or when it returns null.
		if (res == null)
		{
			res = item.toString();
		}
		return res;
	}

	private Node getGraphicNode(T item)
	{
		Node node = null;
		if (_graphicNodeGetter != null)
		{
			node = _graphicNodeGetter.apply(item);
		}
		return node;
	}

	private Tooltip getTooltip(T item)
	{
		Tooltip tooltip = null;
		if (_tooltipGetter != null)
		{
			tooltip = _tooltipGetter.apply(item);
		}
		return tooltip;
	}

	private Range<Integer> getEditorSelectedRange(String text, T item)
	{
		Range<Integer> range;
		if (_EditorSelectedRangeGetter != null)
		{
			range = _EditorSelectedRangeGetter.apply(text, item);
		}
		else
		{
			range = new Range<>(0, text.length());
		}
		return range;
	}

	private T renameItem(String newtext, T oldItem)
	{
		if (_itemRenamer != null)
		{
			return _itemRenamer.apply(newtext, oldItem);
		}
		return oldItem;
	}

	private boolean isEditable(T item)
	{
		boolean res = false;
		if (_itemEditableGetter != null)
		{
			res = _itemEditableGetter.apply(item);
		}
		return res;
	}

	// -------------------------------------
	// Setters

	public void setTextGetter(Function<T, String> textGetter)
	{
		_textGetter = textGetter;
	}

	public void setGraphicGetter(Function<T, Node> gfxGetter)
	{
		_graphicNodeGetter = gfxGetter;
	}

	public void setTooltipGetter(Function<T, Tooltip> tooltipGetter)
	{
		_tooltipGetter = tooltipGetter;
	}

	public void setContextMenuCreator(BiConsumer<ContextMenuEvent, T> contextMenuCreator)
	{
		_contextMenuCreator = contextMenuCreator;
	}

	public void setEditorSelectedRangeGetter(BiFunction<String, T, Range<Integer>> editorSelectedRangeGetter)
	{
		_EditorSelectedRangeGetter = editorSelectedRangeGetter;
	}

	public void setItemRenamer(BiFunction<String, T, T> itemRenamer)
	{
		_itemRenamer = itemRenamer;
	}

	public void setItemEditableGetter(Function<T, Boolean> itemEditableGetter)
	{
		_itemEditableGetter = itemEditableGetter;
	}

}
