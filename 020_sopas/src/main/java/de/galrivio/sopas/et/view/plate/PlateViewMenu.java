/*
 * Builds the plate view's menu items from FXML and handles their actions. The constructor loads
 * the FXML with this object as the handler target and takes the items of the first menu of the
 * root's first child, which must be a MenuBar. When a view and its strategy property exist, it
 * binds that property to the two strategy toggles. The add handlers forward straight to the view.
 * The remove handlers first refuse, with a modal error, when an occupied cell would be dropped.
 */
package de.galrivio.sopas.et.view.plate;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Toggle;
import javafx.stage.Stage;

public class PlateViewMenu
{
    private final IPlateView m_plateView;
    /**
     * Owned by the loaded menu bar. Callers place these items into their own menus.
     */
    private final ObservableList<MenuItem> m_items;

    private final static ResourceDriver RES = ResourceDriver.getResourceDriver(PlateViewMenu.class);
    @FXML
    private Toggle toggleRasterStrategy, toggleFreeStrategy;

    /**
     * Constructor
     *
     * @param stage
     * @param plateView
     */
    public PlateViewMenu(Stage stage, IPlateView plateView)
    {
        m_plateView = plateView;
        try
        {
            Parent l_root = (Parent) FXUtil.loadFXML(this).getRoot();
            // Assumes the FXML root's first child is a MenuBar with at least one menu. Otherwise
            // the cast or get fails here.
            m_items = ((MenuBar) l_root.getChildrenUnmodifiable().get(0)).getMenus().get(0).getItems();

            /* initialize bindings */
            if (m_plateView != null)
            {
                // Without a view or a strategy property the toggles stay unbound, while the menu
                // is still built.
                if (plateView.strategyProperty() != null)
                {
                    FXUtil.bindEnumProperty(plateView.strategyProperty(), new Toggle[] { toggleRasterStrategy, toggleFreeStrategy });
                }
            }
        }
        catch (IOException e)
        {
            // A failed FXML load leaves the menu unusable, so it is rethrown unchecked instead of
            // returning a half-built object.
            throw new RuntimeException(e);
        }
    }

    public ObservableList<MenuItem> getItems()
    {
        return m_items;
    }

    @FXML
    public void onAddRow(ActionEvent e)
    {
        m_plateView.addRow();
    }

    @FXML
    public void onAddColumn(ActionEvent e)
    {
        m_plateView.addColumn();
    }

    @FXML
    public void onRemoveRow(ActionEvent e)
    {
        Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);

        for (Cell l_cell : m_plateView.getCells())
        {
            // Blocks removal when any occupied cell sits in the last row. With a row count of 3,
            // an occupied cell at row 2 shows the error and leaves the grid unchanged.
            if (!l_cell.freeProperty().get() && l_cell.rowIndexProperty().get() >= m_plateView.rowCountProperty().get() - 1)
            {
                MessageBox.ErrorBuilder.create()
                        .dialogTitle(RES.getString("error.cannotremove.row.title"))
                        .title(RES.getString("error.cannotremove.row.title"))
                        .message(RES.getString("error.cannotremove.row"))
                        .size(450, 200)
                        .owner(l_primary)
                        .build()
                        .showModal();
                return;
            }
        }
        m_plateView.removeRow();
    }

    @FXML
    public void onRemoveColumn(ActionEvent e)
    {
        Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);

        for (Cell l_cell : m_plateView.getCells())
        {
            // Same check for the last column, using the column index and column count.
            if (!l_cell.freeProperty().get() && l_cell.columnIndexProperty().get() >= m_plateView.columnCountProperty().get() - 1)
            {
                MessageBox.ErrorBuilder.create()
                        .dialogTitle(RES.getString("error.cannotremove.column.title"))
                        .title(RES.getString("error.cannotremove.column.title"))
                        .message(RES.getString("error.cannotremove.column"))
                        .size(450, 200)
                        .owner(l_primary)
                        .build()
                        .showModal();
                return;
            }
        }
        m_plateView.removeColumn();
    }

    @FXML
    public void onRemovePlates(ActionEvent e)
    {
        // Plate removal is left entirely to the view.
        m_plateView.removePlates();
    }
}
