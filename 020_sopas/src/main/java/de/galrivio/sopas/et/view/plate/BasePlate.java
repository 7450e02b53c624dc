package de.galrivio.sopas.et.view.plate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.layout.AnchorPane;

/**
 * @category view
 */
public abstract class BasePlate extends AnchorPane
{
    /**
     * The width of a plate.
     */
    public static final int PLATE_WIDTH = 210;

    /**
     * The height of a plate.
     */
    public static final int PLATE_HEIGHT = 230;

    /**
     * Holds the offset of the X-Direction from the mouse pointer to the uppermost left cell of the plate.
     */
    public double m_mouseOffsetX;

    /**
     * Holds the offset of the Y-Direction from the mouse pointer to the uppermost left cell of the plate.
     */
    public double m_mouseOffsetY;

    /**
     * Stores the translateX when the drag event was started.
     */
    protected double m_dragStartTranslateX;

    /**
     * Stores the translateY when the drag event was started.
     */
    protected double m_dragStartTranslateY;

    /**
     * The backup cell.
     */
    public final ObjectProperty<Cell> m_backupCell;

    /**
     * The target cell where the plate is placed when a drag operation is finished.
     */
    protected final ObjectProperty<Cell> m_targetCell;

    /**
     * The current cell. This is needed when dropping a new target cell.
     */
    protected final ObjectProperty<Cell> m_currentCell;

    /**
     * The waving state of the plate.
     */
    protected final BooleanProperty m_waving;

    /**
     * The selected property of the plate.
     */
    protected final BooleanProperty m_selected = new SimpleBooleanProperty(false);

    /**
     * Grid position of the plate; translateToGridPosition copies these values into the translate
     * properties.
     */
    private final SimpleDoubleProperty m_gridX;
    private final SimpleDoubleProperty m_gridY;

    /**
     * Free position of the plate, kept apart from the grid position so that switching between the
     * two modes leaves each stored position intact.
     */
    private final SimpleDoubleProperty m_freeX;
    private final SimpleDoubleProperty m_freeY;

    /**
     * Ctor to create a BasePlate.
     */
    public BasePlate()
    {
        m_targetCell = new SimpleObjectProperty<Cell>();
        m_backupCell = new SimpleObjectProperty<Cell>();
        m_currentCell = new SimpleObjectProperty<Cell>();
        m_waving = new SimpleBooleanProperty();
        m_freeX = new SimpleDoubleProperty();
        m_freeY = new SimpleDoubleProperty();
        m_gridX = new SimpleDoubleProperty();
        m_gridY = new SimpleDoubleProperty();

        // Requests the focus as soon as the plate becomes selected.
        m_selected.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                // The value is never null because a SimpleBooleanProperty holds a primitive
                // boolean.
                if (newValue)
                {
                    // Only a change to true requests focus; deselecting leaves focus where it is.
                    requestFocus();
                }
            }
        });
    }

    /**
     * Sets the x offset of the mouse down event relative to the cursor position.
     *
     * @param p_mouseOffsetX
     *        The x-coordinate for the mouse offset.
     */
    public void setMouseOffsetX(double p_mouseOffsetX)
    {
        m_mouseOffsetX = p_mouseOffsetX;
    }

    /**
     * Sets the y offset of the mouse down event relative to the cursor position.
     *
     * @param p_mouseOffsetY
     *        The y-coordinate for the mouse offset.
     */
    public void setMouseOffsetY(double p_mouseOffsetY)
    {
        m_mouseOffsetY = p_mouseOffsetY;
    }

    /**
     * The selected property.
     *
     * @return The boolean property.
     */
    public BooleanProperty selectedProperty()
    {
        return m_selected;
    }

    /**
     * Determines whether the plate is selected.
     *
     * @return <code>true</code> or <code>false</code> if the plate is selected.
     */
    public boolean isSelected()
    {
        return m_selected.get();
    }

    /**
     * Selects or unselects the plate.
     *
     * @param p_selected
     *        A boolean if the plate should be selected or unselected.
     */
    public void setSelected(boolean p_selected)
    {
        m_selected.set(p_selected);
    }

    /**
     * The backup cell property.
     *
     * @return The current backup cell.
     */
    public ObjectProperty<Cell> backupCellProperty()
    {
        return m_backupCell;
    }

    /**
     * The target cell property.
     *
     * @return The current target cell.
     */
    public ObjectProperty<Cell> targetCellProperty()
    {
        return m_targetCell;
    }

    /**
     * The getter of the target cell.
     *
     * @return The target cell.
     */
    public Cell getTargetCell()
    {
        return m_targetCell.get();
    }

    /**
     * Setter of the target cell.
     *
     * @param p_target
     *        The new target cell.
     */
    public void setTargetCell(Cell p_target)
    {
        m_targetCell.set(p_target);
    }

    /**
     * The current cell property.
     *
     * @return The current cell property.
     */
    public ObjectProperty<Cell> currentCellProperty()
    {
        return m_currentCell;
    }

    /**
     * The getter of the current cell.
     *
     * @return The current cell.
     */
    public Cell getCurrentCell()
    {
        return m_currentCell.get();
    }
    
    /**
     * Setter of the current cell.
     *
     * @param p_cell
     *        The new current cell.
     */
    public void setCurrentCell(Cell p_cell)
    {
        m_currentCell.set(p_cell);
    }    

    public double getMouseOffsetX()
    {
        return m_mouseOffsetX;
    }

    public double getMouseOffsetY()
    {
        return m_mouseOffsetY;
    }

    public double getDragStartTranslateX()
    {
        return m_dragStartTranslateX;
    }

    public double getDragStartTranslateY()
    {
        return m_dragStartTranslateY;
    }

    public void setDragStartTranslateX(double p_dragStartTranslateX)
    {
        m_dragStartTranslateX = p_dragStartTranslateX;
    }

    public void setDragStartTranslateY(double p_dragStartTranslateY)
    {
        m_dragStartTranslateY = p_dragStartTranslateY;
    }

    /**
     * Translate the plate to the target cell which is currently set.
     *
     * @return <code>true</code> if the translation was succeeded; otherwise <code>false</code>.
     */
    public boolean translateToTargetCell()
    {
        // A target cell must be set before this call, otherwise the call throws a
        // NullPointerException. The translation takes the top-left corner of the cell's bounds
        // within the cell's parent.
        translateXProperty().set(m_targetCell.getValue().boundsInParentProperty().get().getMinX());
        translateYProperty().set(m_targetCell.getValue().boundsInParentProperty().get().getMinY());

        // The drop highlight is cleared first, while the cell is still reachable through the
        // target property that is reset below.
        m_targetCell.get().dropTargetProperty().set(false);

        // The current cell must be taken over before the target is cleared at the end of this
        // method.
        m_currentCell.set(m_targetCell.get());

        // Only the new cell is marked occupied; the cell that was current before is not freed
        // here.
        m_currentCell.get().freeProperty().set(false);

        // A cleared target ends the drop, so the next call needs a new target cell.
        m_targetCell.set(null);

        // The method always returns true; a missing target surfaces as an exception.
        return true;
    }

    /**
     * Terminates the plate.
     */
    public abstract void terminate();

    /**
     * Translate the plate x and y property to free position property.
     */
    public void translateToFreePosition()
    {
        // Only the translation changes; the free and grid properties keep their values, so the
        // plate can switch back.
        translateXProperty().set(freeXProperty().get());
        translateYProperty().set(freeYProperty().get());
    }

    /**
     * Translate the plate x and y property to grid position property.
     */
    public void translateToGridPosition()
    {
        translateXProperty().set(gridXProperty().get());
        translateYProperty().set(gridYProperty().get());
    }

    /**
     * Returns the grid x position property.
     *
     * @return The grid x property.
     */
    public SimpleDoubleProperty gridXProperty()
    {
        return m_gridX;
    }

    /**
     * Returns the grid y position property.
     *
     * @return The grid y property.
     */
    public SimpleDoubleProperty gridYProperty()
    {
        return m_gridY;
    }

    /**
     * Returns the free x position property.
     *
     * @return The free x property.
     */
    public SimpleDoubleProperty freeXProperty()
    {
        return m_freeX;
    }

    /**
     * Returns the free y position property.
     *
     * @return The free y property.
     */
    public SimpleDoubleProperty freeYProperty()
    {
        return m_freeY;
    }
}
