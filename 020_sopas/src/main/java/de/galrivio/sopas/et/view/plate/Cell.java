package de.galrivio.sopas.et.view.plate;

import de.galrivio.sopas.etlogic.spc.GridPosition;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.shape.Rectangle;

/**
 * @category view
 */
public class Cell extends Rectangle implements Comparable<Cell>
{
    /**
     * The position is fixed at construction; callers get only read-only views.
     */
    final ReadOnlyIntegerProperty m_columnIndex;
    final ReadOnlyIntegerProperty m_rowIndex;

    private static final boolean DEBUG = false;

    private final BooleanProperty m_free;

    private final BooleanProperty m_dropTarget;

    /**
     * Constructs a cell at the specified row and column.
     *
     * @param p_columnIndex
     *        the column of this cell
     * @param p_rowIndex
     *        the row of this cell
     */
    public Cell(int p_columnIndex, int p_rowIndex)
    {
        // A new cell starts with the inactive class, which matches the initial drop target value
        // of false.
        getStyleClass().add("drop-indicator-cell-inactive");
        this.m_columnIndex = new ReadOnlyIntegerWrapper(p_columnIndex);
        this.m_rowIndex = new ReadOnlyIntegerWrapper(p_rowIndex);

        // New cells are free; BasePlate.translateToTargetCell marks a cell occupied.
        m_free = new SimpleBooleanProperty(true);

        m_dropTarget = new SimpleBooleanProperty(false);

        // A ChangeListener fires only on a real change, so setting the same value twice never adds
        // a style class twice and the cell keeps exactly one of the two classes.
        m_dropTarget.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                if (newValue)
                {
                    getStyleClass().remove("drop-indicator-cell-inactive");
                    getStyleClass().add("drop-indicator-cell");
                }
                else
                {
                    getStyleClass().remove("drop-indicator-cell");
                    getStyleClass().add("drop-indicator-cell-inactive");
                }
            }
        });
    }

    /**
     * Returns the column.
     *
     * @return
     *        the column
     */
    public ReadOnlyIntegerProperty columnIndexProperty()
    {
        return m_columnIndex;
    }

    /**
     * Returns the row.
     *
     * @return
     *        the row
     */
    public ReadOnlyIntegerProperty rowIndexProperty()
    {
        return m_rowIndex;
    }

    /**
     * Returns the free property.
     *
     * @return The free property.
     */
    public BooleanProperty freeProperty()
    {
        return m_free;
    }

    /**
     * Determines whether this cell is free or occupied.
     *
     * @return <code>true</code>, if this cell is free; otherwise occupied.
     */
    public boolean isFree()
    {
        return m_free.get();
    }

    /**
     * Sets a new state of this cell.
     *
     * @param p_free
     *        A boolean value if the cell should be free or occupied.
     */
    public void setFree(boolean p_free)
    {
        m_free.set(p_free);
    }

    /**
     * Returns the drop target property.
     *
     * @return The drop target property.
     */
    public BooleanProperty dropTargetProperty()
    {
        return m_dropTarget;
    }

    @Override
    public int compareTo(Cell p_cell)
    {
        // The row decides first and the column breaks ties within the same row.
        // Example: (1,3) against (2,2) gives 1, and (3,1) against (2,2) gives -1.
        int l_result = Integer.compare(rowIndexProperty().get(), p_cell.rowIndexProperty().get());

        if (l_result == 0)
        {
            l_result = Integer.compare(columnIndexProperty().get(), p_cell.columnIndexProperty().get());
        }

        return l_result;
    }

    @Override
    public String toString()
    {
        StringBuilder l_sb = new StringBuilder();

        // Produces text such as "(2,1) free : true", with the column first.
        l_sb.append("(").append(m_columnIndex.get()).append(",").append(m_rowIndex.get()).append(")");
        l_sb.append(" free : ").append(freeProperty().get());

        return l_sb.toString();
    }

    /**
     * Returns the grid position.
     *
     * @return The grid position.
     */
    public GridPosition getGridPosition()
    {
        // A new GridPosition is built on each call, column first and then row.
        return new GridPosition(m_columnIndex.get(), m_rowIndex.get());
    }
}
