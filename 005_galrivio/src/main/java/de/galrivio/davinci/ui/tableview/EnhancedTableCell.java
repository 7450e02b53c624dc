/*
 * Shows and edits a generic cell item through optional callbacks, each wrapped by a private helper
 * that falls back to a default when its callback is null: toString text, no graphic, no tooltip,
 * not editable, whole text selected, item unchanged, no change. startEdit swaps in a TextField
 * whose loss of focus calls commitEdit. commitEdit hands the typed text to the renamer, keeping
 * the returned item or cancelling when it equals the old one. TableCellBuilder fills in these
 * callbacks.
 */
package de.galrivio.davinci.ui.tableview;

import de.galrivio.davinci.core.Range;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

public class EnhancedTableCell<S,T> extends TableCell<S,T> {

    private BiConsumer<ContextMenuEvent, T> _contextMenuCreator;
    private Function<T, Node> _graphicNodeGetter;
    private Function<T, String> _textGetter;
    private Function<T, Tooltip> _tooltipGetter;
    private Function<T, Boolean> _itemEditableGetter;
    private BiFunction<String, T, Range<Integer>> _EditorSelectedRangeGetter;
    private BiFunction<String, T, T> _itemRenamer;
    private BiFunction<T, String, Boolean> _changedChecker;

    /**
     * Created anew for each edit and kept afterwards; commitEdit reads its text.
     */
    private TextField textField = null;
    private Node graphicEditingBackup;

    @Override public void startEdit() {
        T item = getItem();
        // With no editable getter set, a cell never enters editing.
        if (isEditable(item)) {
            super.startEdit();
            String text = extractText(item);
            textField = createTextField(text);
            setText(null);
            graphicEditingBackup = getGraphic();

            // The graphic is rebuilt from the item rather than taken from the backup, and placed
            // left of the field.
            Node graphNode = getGraphicNode(getItem());
            setGraphic(graphNode == null ? textField : new HBox(graphNode, textField));
            textField.requestFocus();
            // Width follows the text: for a name of six characters the field gets six columns.
            textField.setPrefColumnCount(textField.getText().length());

            // By default the whole text is selected, for abc the range 0 to 3; the casts unbox the
            // Integer bounds.
            Range<Integer> range = getEditorSelectedRange(text, item);

            textField.selectRange((int) range.getMin(), (int) range.getMax());
        }
    }

    private TextField createTextField(String text) {
        TextField textfield = new TextField(text);
        // Losing focus, such as by a click elsewhere, commits the edit.
        textfield.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue) {
                if (!newPropertyValue) {
                    commitEdit(getItem());
                }
            }
        });
        return textfield;
    }

    @Override public void cancelEdit() {
        super.cancelEdit();

        setText(extractText(getItem()));
        setGraphic(graphicEditingBackup);
        // Marks the cell focused again once the editor is removed.
        setFocused(true);
    }

    @Override public void commitEdit(T item) {
        // The rename runs while editing, or outside editing when the changed checker reports that
        // the text differs from the item; empty text skips it and commits the item as is.
        if(isEditing() || checkChanged(item, textField.getText())) {
            String text = textField.getText();
            if(text.length() > 0) {
                T newItem = renameItem(text, item);
                // A renamer returning an equal item, as the default does by returning the old one,
                // leads to cancelEdit instead of an update.
                if (newItem.equals(item)) {
                    cancelEdit();
                } else {
                    // Reassigned so that super.commitEdit below passes the new item to the table's
                    // commit handling.
                    item = newItem;
                    setItem(newItem);
                    setText(extractText(newItem));
                    setGraphic(graphicEditingBackup);
                }
            setFocused(true);
            }
        }
        super.commitEdit(item);
    }

    @Override public void updateItem(T item, boolean empty) {

        super.updateItem(item, empty);

        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            // While editing, a redraw keeps the text field as the graphic.
            if (isEditing() && textField != null) {
                setGraphic(textField);
            } else {
                // The handler captures this item and is replaced on each non-editing update, so
                // the menu gets the item last drawn.
                setOnContextMenuRequested(event -> {
                    if (_contextMenuCreator != null) {
                        _contextMenuCreator.accept(event, item);
                    }
                });
                setText(extractText(item));
                setGraphic(getGraphicNode(item));
                setTooltip(getTooltip(item));
            }
        }
    }

    private String extractText(T item) {

        String res = null;
        if (_textGetter != null){
            res = _textGetter.apply(item);
        }

        // A getter that returns null also falls back to toString.
        if(res == null) {
            res = item.toString();
        }
       return res;
    }

    private Node getGraphicNode(T item) {
        Node node = null;
        if (_graphicNodeGetter != null){
            node = _graphicNodeGetter.apply(item);
        }
        return node;
    }

    private Tooltip getTooltip(T item) {
        Tooltip tooltip = null;
        if (_tooltipGetter != null){
            tooltip = _tooltipGetter.apply(item);
        }
        return tooltip;
    }

    private Range<Integer> getEditorSelectedRange(String text, T item) {
        Range<Integer> range;
        if (_EditorSelectedRangeGetter != null){
            range = _EditorSelectedRangeGetter.apply(text, item);
        } else {
            range = new Range<>(0, text.length());
        }
        return range;
    }

    private T renameItem(String newtext, T oldItem) {
        if (_itemRenamer != null) {
            return _itemRenamer.apply(newtext, oldItem);
        }
        return oldItem;
    }

    private Boolean checkChanged(T item, String text) {
        if (_changedChecker != null) {
            return _changedChecker.apply(item, text);
        }
        return false;
    }

    private boolean isEditable(T item) {
        boolean res = false;
        if(_itemEditableGetter != null) {
            res = _itemEditableGetter.apply(item);
        }
        return res;
    }

    public void setTextGetter(Function<T, String> textGetter) {
        this._textGetter = textGetter;
    }

    public void setGraphicGetter(Function<T, Node> gfxGetter) {
        this._graphicNodeGetter = gfxGetter;
    }

    public void setTooltipGetter(Function<T, Tooltip> tooltipGetter) {
        this._tooltipGetter = tooltipGetter;
    }

    public void setContextMenuCreator(BiConsumer<ContextMenuEvent, T> contextMenuCreator) {
        this._contextMenuCreator = contextMenuCreator;
    }

    public void setEditorSelectedRangeGetter(BiFunction<String,T,Range<Integer>> editorSelectedRangeGetter) {
        this._EditorSelectedRangeGetter = editorSelectedRangeGetter;
    }

    public void setItemRenamer(BiFunction<String, T, T> itemRenamer) {
        this._itemRenamer = itemRenamer;
    }

    public void setItemEditableGetter(Function<T, Boolean> itemEditableGetter) {
        this._itemEditableGetter = itemEditableGetter;
    }

    public void setChangedChecker(BiFunction<T, String, Boolean> changedChecker) {
        this._changedChecker = changedChecker;
    }

}
