package de.galrivio.sopas.one.toolkit.fx.control.statusbar;

import de.galrivio.sopas.one.toolkit.fx.internal.skin.statusbar.StatusBarSkin;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

/**
 * A control which displays contents in the status bar.
 *
 */
public class StatusBar extends Control {
	/** Style class for styling */
    private static final String DEFAULT_STYLE_CLASS = "status-bar";

    /** This list contains all children of the {@link StatusBar} */
    private final ObservableList<Node> m_items = FXCollections.observableArrayList();
    
    /**
     * Creates a {@link StatusBar} filled with given items.
     * 
     * @param items The children of the {@link StatusBar}.
     */
    public StatusBar(Node... items) {
        // Copies the given nodes into the item list; with no arguments the bar starts empty.
        m_items.setAll(items);
        // setAll replaces any style classes already present, so "status-bar" is the only one.
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);
    }

    /**
     * Returns an {@link ObservableList}, which contains the children of the {@link StatusBar}.
     * 
     * @return The children of the {@link StatusBar}.
     */
    public ObservableList<Node> getItems() {
        // Returns the live list itself, so adding or removing nodes here changes the bar's items.
        return m_items;
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // The skin renders the items.
        return new StatusBarSkin(this);
    }
}
