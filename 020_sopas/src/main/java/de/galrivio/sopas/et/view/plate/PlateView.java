/*
 * Displays plates over a resizable grid of cells and scales the whole view by a zoom factor. A
 * StackPane layers a GridPane of cells below a free Pane that holds the rubber band, the pseudo
 * plate and every added plate. The row and column count properties are the single source of truth
 * for the grid: changing them fires listeners that add cells for new rows or columns and remove
 * cells beyond the new bounds. Each cell's size is bound to the shared cell width and height
 * properties.
 */
package de.galrivio.sopas.et.view.plate;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.transform.Scale;

public class PlateView extends StackPane
{
    /**
     * Both counts start at 1 to match the single cell the constructor creates at (0, 0).
     */
    private static final int INITIAL_ROW_COUNT = 1;
    private static final int INITIAL_COLUMN_COUNT = 1;

    /**
     * Cell size in pixels. Other code also divides stored positions by these values to find cell
     * indices.
     */
    public static final int DEFAULT_CELL_WIDTH = 210;
    public static final int DEFAULT_CELL_HEIGHT = 230;

    private final Rubberband m_rubber;
    private final PseudoPlate m_pseudoPlate;

    private final DoubleProperty m_zoomFactor;

    /* there will only be one free pane */
    final Pane m_freePane;

    final GridPane m_gridPane;

    /**
     * Added to this node's own transforms, so zooming scales grid, plates and rubber band
     * together.
     */
    final Scale m_scale;
    final IntegerProperty m_rowCountProperty;
    final IntegerProperty m_columnCountProperty;
    private final DoubleProperty m_cellWidth;
    private final DoubleProperty m_cellHeight;

    public PlateView()
    {
        getStyleClass().add("plate-view");
        setId("PlateView");

        m_rubber = new Rubberband();

        m_pseudoPlate = new PseudoPlate();
        m_pseudoPlate.disable();

        m_zoomFactor = new SimpleDoubleProperty(1.0);

        m_freePane = new Pane();
        m_gridPane = new GridPane();

        // The free pane is added second, so it is drawn above the grid and plates float over the
        // cells.
        getChildren().add(m_gridPane);
        getChildren().add(m_freePane);
        m_freePane.getChildren().add(m_rubber);
        m_freePane.getChildren().add(m_pseudoPlate);

        m_scale = new Scale(1, 1);
        getTransforms().add(m_scale);
        m_zoomFactor.addListener(new ChangeListener<Number>()
        {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
            {
                m_scale.setX(newValue.doubleValue());
                m_scale.setY(newValue.doubleValue());
                // The scale transform alone does not trigger a new layout pass.
                requestLayout();
            }
        });

        // The count listeners are attached only after the initial cell exists, so the 1x1 grid is
        // built directly and not through the change handlers.
        m_rowCountProperty = new SimpleIntegerProperty(INITIAL_ROW_COUNT);
        m_columnCountProperty = new SimpleIntegerProperty(INITIAL_COLUMN_COUNT);

        m_cellWidth = new SimpleDoubleProperty(DEFAULT_CELL_WIDTH);
        m_cellHeight = new SimpleDoubleProperty(DEFAULT_CELL_HEIGHT);

        /* add initial cell */
        addCell(0, 0);

        /* make sure we always have the correct number of cells */
        m_rowCountProperty.addListener(new ChangeListener<Number>()
        {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
            {
                handleRowChange(oldValue, newValue);
            }
        });

        m_columnCountProperty.addListener(new ChangeListener<Number>()
        {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
            {
                handleColumnChange(oldValue, newValue);
            }
        });
    }

    public Rubberband getRubber()
    {
        return m_rubber;
    }

    /*---------- zoom factor ----------*/
    public final Double getZoomFactor()
    {
        return m_zoomFactor.get();
    }

    public final void setZoomFactor(Double zoomFactor)
    {
        m_zoomFactor.set(zoomFactor);
    }

    public final DoubleProperty zoomFactorProperty()
    {
        return m_zoomFactor;
    }

    /*---------- plates ----------*/

    public PseudoPlate getPseudoPlate()
    {
        return m_pseudoPlate;
    }

    public void addPlate(BasePlate plate)
    {
        m_freePane.getChildren().add(plate);
    }

    public void removeAll(List<BasePlate> removePlates)
    {
        m_freePane.getChildren().removeAll(removePlates);
    }

    /*---------- grid ----------*/
    /**
     * Initializes the grid with the given size.
     *
     * @param columns
     * @param rows
     */
    public void setGridSize(int columns, int rows)
    {
        // Columns are set before rows. Going from 1x1 to 3x2 first adds (1,0) and (2,0) across the
        // old single row, then adds (0,1), (1,1) and (2,1) across the new three columns, for 6
        // cells in all. Setting a count to its current value fires no listener and changes
        // nothing.
        m_columnCountProperty.set(columns);
        m_rowCountProperty.set(rows);
    }

    /**
     * adds a column
     */
    public void addColumn()
    {
        /* add column */
        m_columnCountProperty.set(m_columnCountProperty.get() + 1);
    }

    /**
     * adds a row
     */
    public void addRow()
    {
        /* add row */
        m_rowCountProperty.set(m_rowCountProperty.get() + 1);
    }

    /**
     * removes a column
     */
    public void removeColumn()
    {
        /* Be sure not to remove the last column */
        if (m_columnCountProperty.get() > 1)
        {
            /* remove column */
            m_columnCountProperty.set(m_columnCountProperty.get() - 1);
        }
    }

    /**
     * removes a row
     */
    public void removeRow()
    {
        /* be sure not to remove the last row */
        if (m_rowCountProperty.get() > 1)
        {
            /* remove row */
            m_rowCountProperty.set(m_rowCountProperty.get() - 1);
        }
    }

    /**
     * Adds a new cell at the given position. A new instance is created each time.
     *
     * @param column the column index
     * @param row    the row index
     */
    private void addCell(int column, int row)
    {
        // Binding rather than copying the size means any later change to the shared cell width or
        // height resizes every cell.
        Cell l_rectangle = new Cell(column, row);
        l_rectangle.widthProperty().bind(m_cellWidth);
        l_rectangle.heightProperty().bind(m_cellHeight);
        // Grid insertion is handed to FXUtil.runLaterAndWait, not done directly on the calling
        // thread.
        FXUtil.runLaterAndWait(() -> m_gridPane.add(l_rectangle, column, row));
    }

    /**
     * Will add/remove cells depending on differences between old and new value.
     *
     * @param oldValue
     * @param newValue
     */
    private void handleRowChange(Number oldValue, Number newValue)
    {
        int l_rows = newValue.intValue();

        if (newValue.intValue() > oldValue.intValue())
        {
            // New rows span from the old count up to the new count exclusive, across all current
            // columns. Going from 2 to 4 rows with 3 columns adds 6 cells in rows 2 and 3.
            for (int l_row = oldValue.intValue(); l_row < l_rows; l_row++)
            {
                for (int l_column = 0; l_column < m_columnCountProperty.get(); l_column++)
                {
                    addCell(l_column, l_row);
                }
            }
        }
        else
        {
            // Iterates over a copy, because removing nodes from the live children list while
            // looping over it would fail.
            List<Node> l_children = new ArrayList<Node>(m_gridPane.getChildren());
            for (Node l_node : l_children)
            {
                // Keeps rows 0 to newValue-1. Shrinking from 4 to 2 removes every cell in rows 2
                // and 3.
                if (GridPane.getRowIndex(l_node) > newValue.intValue() - 1)
                {
                    FXUtil.runLaterAndWait(() -> m_gridPane.getChildren().remove(l_node));
                }
            }
        }
        // Forces an immediate layout so the grid's size reflects the new cell set.
        m_gridPane.layout();
    }

    /**
     * Will add/remove cells depending on differences between old and new value.
     *
     * @param oldValue
     * @param newValue
     */
    private void handleColumnChange(Number oldValue, Number newValue)
    {
        int l_columns = newValue.intValue();
        if (newValue.intValue() > oldValue.intValue())
        {
            // Mirrors the row case: new columns span from the old count up to the new count
            // exclusive, each across all current rows.
            for (int l_col = oldValue.intValue(); l_col < l_columns; l_col++)
            {
                for (int l_row = 0; l_row < m_rowCountProperty.get(); l_row++)
                {
                    addCell(l_col, l_row);
                }
            }
        }
        else
        {
            // Copied for the same reason as in handleRowChange.
            List<Node> l_children = new ArrayList<Node>(m_gridPane.getChildren());
            for (Node l_node : l_children)
            {
                // Keeps columns 0 to newValue-1.
                if (GridPane.getColumnIndex(l_node) > newValue.intValue() - 1)
                {
                    FXUtil.runLaterAndWait(() -> m_gridPane.getChildren().remove(l_node));
                }
            }
        }
        m_gridPane.layout();
    }
}
