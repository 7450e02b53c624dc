package de.galrivio.sopas.etlogic.view.list;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;

/**
 * Wrapper that encapsulate the logic which column in a {@link javafx.scene.control.TableView} has what kind of
 * priority as well as primary sort key (by convention on top of the list with the index 0).
 * 
 * @param <T>
 *            The type of the model item
 */
public class SortOrderResolver<T> {

    /**
     * Holds the sort order of the table view.
     */
    private final ObservableList<TableColumn<T, ?>> m_sortOrder;

    /**
     * Holds a list containing all columns present in the table view. In contrast to {@link #m_sortOrder} the sequence
     * does not change.
     */
    private final List<TableColumn<T, ?>> m_allColumns;

    /**
     * Creates a new resolver.
     * 
     * @param sortOrder
     *            The sort order of the table holding the columns to be arranged.
     * @param columns
     *            All columns of the table to arrange.
     */
    public SortOrderResolver(ObservableList<TableColumn<T, ?>> sortOrder, List<TableColumn<T, ?>> columns) {
        // Both lists are kept as given, not copied. Later changes the table makes to its sort
        // order are therefore seen here, and changes made here reach the table.
        m_sortOrder = sortOrder;
        m_allColumns = columns;
    }

    /**
     * Returns the index of the actually selected column to arrange.
     * 
     * @return The index within the list of selectable columns; zero if not resolvable.
     */
    public int getSelectedIndex() {
        // Returns the position, in the fixed column list, of the highest priority sorted column
        // that belongs to it. Sort-order entries not in that list are skipped. Example: all
        // columns [Type, Name, Serial], sort order [Serial, Type] gives 2.
        for (TableColumn<T, ?> l_column : m_sortOrder) {
            if (m_allColumns.contains(l_column)) {
                return (m_allColumns.indexOf(l_column));
            }
        }
        // An empty sort order, or one holding only unknown columns, gives 0.
        return (0);
    }

    /**
     * Selects the column to arrange via the index within the selectable column list; only this one column is to be
     * arranged.
     * <p>
     * Index out of range is silently ignored.
     * 
     * @param index
     *            The index to select.
     */
    public void selectColumn(int index) {
        if ((index < m_allColumns.size()) && (index >= 0)) {
            // Clearing first leaves exactly one sort column, dropping any secondary sort keys the
            // user had added.
            m_sortOrder.clear();
            m_sortOrder.add(m_allColumns.get(index));
        }
    }
}
