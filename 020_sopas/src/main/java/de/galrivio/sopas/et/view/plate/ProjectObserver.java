/*
 * Mirrors a list of devices into plates on the plate view. For each added device it creates a
 * plate, places it in a cell or at a free position, and records the result in the plate's free and
 * grid coordinates. It then binds those coordinates bidirectionally to the device's position
 * properties and hands the plate to the controller. Devices loaded from the project restore their
 * stored positions, while others take the next free cell. For removed devices it frees their
 * cells, removes the matching plates from the model and the view, and terminates them.
 */
package de.galrivio.sopas.et.view.plate;

import de.galrivio.sopas.etlogic.view.plate.PlateViewStrategy;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ListChangeListener;

class ProjectObserver implements ListChangeListener<IETDevice>
{
    /**
     * Running offset, relative to the pseudo plate, for placing new non-project plates in free
     * mode. It persists across changes, so successive plates continue the row.
     */
    double m_x = 0;
    double m_y = 0;
    private PlateView m_view;
    private PlateViewController m_controller;
    private PlateViewModel m_model;

    ProjectObserver(PlateViewModel model, PlateView view, PlateViewController controller)
    {
        m_view = view;
        m_controller = controller;
        m_model = model;
    }

    @Override
    public void onChanged(Change<? extends IETDevice> change)
    {
        while (change.next())
        {
            // Additions are processed before removals within each change step.
            if (change.wasAdded())
            {
                addPlates(change);
            }
            if (change.wasRemoved())
            {
                removePlates(change);
            }
        }
    }

    private void addPlates(Change<? extends IETDevice> change)
    {
        for (IETDevice l_device : change.getAddedSubList())
        {
            // Factory-created plates are what the later DevicePlate casts rely on.
            BasePlate l_plate = DevicePlateFactory.createDevicePlate(l_device);
            if (IETDevice.Source.PROJECT.equals(l_device.getSource()))
            {
                /* find cell by grid(!) position */
                Cell l_c = null;
                // A stored grid position of exactly (0, 0) is treated as no position, so the plate
                // takes the next free cell instead.
                if (l_device.getGridPositionXProperty().get() == 0.0 && l_device.getGridPositionYProperty().get() == 0.0)
                {
                    l_c = m_controller.getNextFreeCell();
                }
                else
                {
                    // Converts pixel positions to cell indices with the default cell size,
                    // truncating. For example, a grid position of (450, 230) maps to column 2, row
                    // 1.
                    l_c = m_controller.findCellInGrid((int) (l_device.getGridPositionXProperty().get() / PlateView.DEFAULT_CELL_WIDTH), (int) (l_device.getGridPositionYProperty().get() / PlateView.DEFAULT_CELL_HEIGHT));
                }
                l_plate.setCurrentCell(l_c);
                l_plate.setTargetCell(l_c);
                /* take the stored positions of the device */
                l_plate.freeXProperty().set(l_device.getFreePositionXProperty().get());
                l_plate.freeYProperty().set(l_device.getFreePositionYProperty().get());
                l_plate.gridXProperty().set(l_device.getGridPositionXProperty().get());
                l_plate.gridYProperty().set(l_device.getGridPositionYProperty().get());

                // Only the active strategy decides where the plate is drawn. The other position
                // stays stored for a later switch.
                if (m_controller.strategyProperty().get() == PlateViewStrategy.RASTER)
                {
                    /* take the correct target cell (at least the thought one) */
                    l_plate.translateToTargetCell();
                }
                else /* free */
                {
                    /* position at last position when stored to project */
                    l_plate.translateToFreePosition();
                }

            }
            else
            {
                // Devices not loaded from the project start in the next free cell, whichever
                // strategy is active.
                Cell l_c = m_controller.getNextFreeCell();
                /* set target cell & current cell */
                l_plate.setCurrentCell(l_c);
                l_plate.setTargetCell(l_c);

                // The grid coordinates are read back from the translation that
                // translateToTargetCell produced.
                if (m_controller.strategyProperty().get() == PlateViewStrategy.RASTER)
                {
                    /* take the correct target cell (at least the thought one) */
                    l_plate.translateToTargetCell();
                    /* set grid position */
                    ((DevicePlate) l_plate).gridXProperty().set(l_plate.translateXProperty().get());
                    ((DevicePlate) l_plate).gridYProperty().set(l_plate.translateYProperty().get());
                }
                else
                {
                    /* find cell in free mode */
                    l_plate.translateXProperty().set(m_view.getPseudoPlate().translateXProperty().get() + m_x);
                    l_plate.translateYProperty().set(m_view.getPseudoPlate().translateYProperty().get() + m_y);
                    // Wraps when the next plate plus one more cell width would pass the view's
                    // width. With width 800 and the pseudo plate at x 0, plates land at offsets 0,
                    // 210 and 420, and after the third plate the offset wraps to the next row.
                    if (m_view.getPseudoPlate().translateXProperty().get() + m_x + 2 * PlateView.DEFAULT_CELL_WIDTH > m_view.getWidth())
                    {
                        m_x = 0;
                        m_y += PlateView.DEFAULT_CELL_HEIGHT;
                    }
                    else
                    {
                        m_x += PlateView.DEFAULT_CELL_WIDTH;
                    }
                    ((DevicePlate) l_plate).gridXProperty().set(l_plate.targetCellProperty().get().boundsInParentProperty().get().getMinX());
                    ((DevicePlate) l_plate).gridYProperty().set(l_plate.targetCellProperty().get().boundsInParentProperty().get().getMinY());
                    /* make cell occupied */
                    l_c.setFree(false);
                }

                ((DevicePlate) l_plate).freeXProperty().set(l_plate.translateXProperty().get());
                ((DevicePlate) l_plate).freeYProperty().set(l_plate.translateYProperty().get());
            }
            // bindBidirectional first gives each device property the plate's current value, which
            // is why the plate's positions are set above before binding.
            l_device.getFreePositionXProperty().bindBidirectional(l_plate.freeXProperty());
            l_device.getFreePositionYProperty().bindBidirectional(l_plate.freeYProperty());
            l_device.getGridPositionXProperty().bindBidirectional(l_plate.gridXProperty());
            l_device.getGridPositionYProperty().bindBidirectional(l_plate.gridYProperty());
            // The controller is given the plate only after its position and bindings are in place.
            m_controller.addPlate(l_plate);
        }
    }

    private void removePlates(Change<? extends IETDevice> change)
    {
        // Collected first and removed afterwards, so the model list is not modified while it is
        // being iterated.
        List<BasePlate> l_removePlates = new ArrayList<BasePlate>();

        for (IETDevice l_device : change.getRemoved())
        {
            for (BasePlate l_plate : m_model.m_plates)
            {
                if (l_plate instanceof DevicePlate)
                {
                    DevicePlate l_devicePlate = (DevicePlate) l_plate;
                    // Matches by equals on the device. Every plate for that device is collected,
                    // not only the first.
                    if (l_device.equals(l_devicePlate.getDevice()))
                    {
                        l_removePlates.add(l_plate);
                        /* make the cell free again */
                        if (l_plate.currentCellProperty().get() != null)
                        {
                            l_plate.currentCellProperty().get().freeProperty().set(true);
                        }
                    }
                }
            }
        }

        // Removed from the model before the view. Terminate runs last, after the plate is out of
        // both.
        m_model.m_plates.removeAll(l_removePlates);
        m_view.removeAll(l_removePlates);
        for (BasePlate l_plate : l_removePlates)
        {
            l_plate.terminate();
        }
    }
}
