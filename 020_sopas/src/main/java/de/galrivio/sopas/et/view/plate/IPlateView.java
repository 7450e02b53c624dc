package de.galrivio.sopas.et.view.plate;

import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.view.plate.PlateViewStrategy;
import de.galrivio.sopas.one.toolkit.fx.EnumProperty;

import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.MultipleSelectionModel;
import javafx.stage.Stage;

/**
 * @category view
 */
public interface IPlateView
{
    /**
     * Returns access to the selection model. It can be used to get informed about the selected elements.
     *
     * @return {@value MultipleSelectionModel} with the colleciton of the selected plates.
     */
    public MultipleSelectionModel<BasePlate> selectionModelProperty();

    /**
     * Returns the property for the {@value PlateViewStrategy} for the plate view.
     *
     * @return EnumProperty<PlateViewStrategy>
     */
    EnumProperty<PlateViewStrategy> strategyProperty();

    /**
     * Selects the given plate.
     *
     * @param p_basePlate
     *            Plate which should be selected.
     */
    void select(BasePlate p_basePlate);

    /**
     * Sets the plate which is the origin of the current drag operation.
     *
     * @param p_basePlate
     *            Plate to drag.
     */
    void setPlateToDrag(BasePlate p_basePlate);

    /**
     * Returns a cell from the given <code>p_rowIndex</code> and <code>p_columnIndex</code>.
     *
     * @param p_rowIndex
     *        - the row of the cell
     * @param p_columnIndex
     *        - the column of the cell
     * @return the searched {@link Cell} of the given row and column
     */
    public Cell findCellInGrid(int p_rowIndex, int p_columnIndex);

    /**
     * Initializes the keyboard filter of the plate view for the given stage.
     * 
     * @param p_stage is the stage to which the callbacks are registered 
     */
    public void initKeyboardFilter(final Stage p_stage);

    /**
     * Returns the view hierarchy for this controller.
     *
     * @return {@link Parent}
     */
    Parent getView();

    /**
     * Setter for grid size for the plate view.
     *
     * @param p_width
     *            int The X direction for the new size. This is the number of columns.
     * @param p_height
     *            int The Y direction for the new size. This is the number of rows.
     */
    public void setGridSize(int p_width, int p_height);

    /**
     * Getter for the current inspected project.
     *
     * @return The current project.
     */
    Project getProject();

    /**
     * Getter for the parent element.
     *
     * @return {@code javafx.scene.Node}
     */
    public Node getParent();

    /**
     * Adds a new row to the plate grid.
     */
    public void addRow();

    /**
     * Adds a new column to the plate grid.
     */
    public void addColumn();

    /**
     * Returns the cells currently used in the plate grid.
     *
     * @return All cells currently used in the plate grid.
     */
    public List<Cell> getCells();

    /**
     * Returns the row count of the plate grid as property.
     *
     * @return The row count as property.
     */
    public IntegerProperty rowCountProperty();

    /**
     * Removes a row from the plate grid.
     */
    public void removeRow();

    /**
     * Returns the column count of the plate grid as property.
     *
     * @return The column count as property.
     */
    public IntegerProperty columnCountProperty();

    /**
     * Removes a column from the plate grid.
     */
    public void removeColumn();

    /**
     * This method removes all plates from the plate view.
     */
    void removePlates();
}
