/*
 * Collects the callbacks for EnhancedTableCell through chained setters that each return the
 * builder, and build turns them into a column cell factory. Each call of that factory makes a new
 * cell, passes it every callback and then applies the optional cell modifier. The factory reads
 * the builder's fields when it runs, not when build is called, so setters used after build still
 * reach cells made later.
 */
package de.galrivio.davinci.ui.tableview;

import de.galrivio.davinci.core.Range;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.scene.input.ContextMenuEvent;
import javafx.util.Callback;

public class TableCellBuilder<S,T> {

    /**
     * Default text is the item's toString; if set to null, the cell still falls back to toString.
     */
    private Function<T, String> _textGetter = (item) -> {return item.toString();};
	private Function<T, Node> _gfxGetter = null;
	private Function<T, Tooltip> _tooltipGetter = null;
    /**
     * Left null, built cells can never be edited.
     */
    private Function<T, Boolean> _itemEditableGetter = null;
    /**
     * No-op by default, so the cell's context menu handler does nothing unless a creator is set.
     */
    private BiConsumer<ContextMenuEvent, T> _contextMenuCreator = (event, item) -> {};
    private BiFunction<String,T,Range<Integer>> _editorSelectedRangeGetter = null;
    private BiFunction<String, T, T> _itemRenamer = null;
    private BiFunction<T, String, Boolean> _itemChangedChecker = null;
    /**
     * Runs on each new cell after the callbacks are set, so it can change any other property of
     * the cell.
     */
    private Consumer<TableCell<S,T>> _cellModifier = null;

    public TableCellBuilder<S,T> setCellModifier(Consumer<TableCell<S,T>> cellModifier) {
        _cellModifier = cellModifier;
        return this;
    }

    public TableCellBuilder<S,T> setGraphicGetter(Function<T, Node> gfxGetter) {
        this._gfxGetter = gfxGetter;
        return this;
    }

    public TableCellBuilder<S,T> setTextGetter(Function<T, String> textGetter) {
        this._textGetter = textGetter;
        return this;
    }

    public TableCellBuilder<S,T> setTooltipGetter(Function<T, Tooltip> tooltipGetter) {
        this._tooltipGetter = tooltipGetter;
        return this;
    }

    public TableCellBuilder<S,T> setContextMenuCreator(BiConsumer<ContextMenuEvent, T> contextMenuCreator) {
        this._contextMenuCreator = contextMenuCreator;
        return this;
    }

    public TableCellBuilder<S,T> setEditorSelectedRangeGetter(BiFunction<String,T,Range<Integer>> editorSelectedRangeGetter) {
        this._editorSelectedRangeGetter = editorSelectedRangeGetter;
        return this;
    }

    public TableCellBuilder<S,T> setItemRenamer(BiFunction<String, T, T> itemRenamer) {
        this._itemRenamer = itemRenamer;
        return this;
    }

    public TableCellBuilder<S,T> setItemEditableGetter(Function<T, Boolean> itemEditableGetter) {
        this._itemEditableGetter = itemEditableGetter;
        return this;
    }

    public TableCellBuilder<S,T> setItemChangedChecker(BiFunction<T, String, Boolean> itemChangedChecker) {
        this._itemChangedChecker = itemChangedChecker;
        return this;
    }

	public Callback<TableColumn<S,T>, TableCell<S,T>> build() {

		return (column) -> {

			// The table calls the factory for each cell it needs, so cells share only the
			// callbacks, not editing state.
			EnhancedTableCell<S,T> tablecell = new EnhancedTableCell<>();
            tablecell.setGraphicGetter(_gfxGetter);
            tablecell.setTextGetter(_textGetter);
            tablecell.setTooltipGetter(_tooltipGetter);
            tablecell.setContextMenuCreator(_contextMenuCreator);
            tablecell.setEditorSelectedRangeGetter(_editorSelectedRangeGetter);
            tablecell.setItemRenamer(_itemRenamer);
            tablecell.setItemEditableGetter(_itemEditableGetter);
            tablecell.setChangedChecker(_itemChangedChecker);

            // Applied last, so the modifier sees a cell with all callbacks in place.
            if(_cellModifier != null) {
                _cellModifier.accept(tablecell);
            }
			return tablecell;

		};
	}
}
