package de.galrivio.sopas.framework.ui;

import de.galrivio.sopas.idefix.ui.api.IDFXContextMenu;

import java.util.Arrays;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

/**
 * Context menu implementation.
 */
public class ContextMenuImpl implements IDFXContextMenu {

    /**
     * The wrapped JavaFX menu, created together with this object.
     */
    private ContextMenu m_contextMenu = new ContextMenu();

    /**
     * Creates a context menu from menu items.
     *
     * @param items The items
     */
    public ContextMenuImpl(MenuItem... items) {
        // Arrays.asList is only read once, by setAll in the list constructor.
        this(Arrays.asList(items));
    }

    /**
     * Creates a context menu from a list of menu items.
     *
     * @param items The items
     */
    public ContextMenuImpl(List<MenuItem> items) {
        // setAll replaces any items the menu already had.
        m_contextMenu.getItems().setAll(items);
    }

    public BooleanProperty defaultItemsVisibleProperty() {
        return null;
    }

    public BooleanProperty setDefaultItemsVisible(boolean visible) {
        return null;
    }

    public BooleanProperty isDefaultItemsVisible() {
        return null;
    }

    public ObservableList<MenuItem> getItems() {
        return null;
    }

    public void show(Node anchor, Side side, double dx, double dy) {
    }

    public void show(Node anchor, double screenX, double screenY) {
        // Shows the wrapped menu at the given screen position.
        m_contextMenu.show(anchor, screenX, screenY);
    }

    /**
     * Gives callers direct access to the wrapped JavaFX menu.
     */
    public ContextMenu get() {
        return m_contextMenu;
    }
}
