/*
 * Wraps a JavaFX ContextMenu, reachable through get, adding a property that controls whether
 * default items show beside the entries in getItems.
 */
package de.galrivio.sopas.idefix.ui.api;

import javafx.beans.property.BooleanProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

public interface IDFXContextMenu {
  BooleanProperty defaultItemsVisibleProperty();

  BooleanProperty setDefaultItemsVisible(boolean visible);

  BooleanProperty isDefaultItemsVisible();

  ObservableList<MenuItem> getItems();

  /**
   * The parameters mirror the JavaFX ContextMenu show overloads: a side of ownerNode with dx/dy
   * offsets, or screen anchor coordinates.
   */
  void show(Node ownerNode, Side side, double dx, double dy);

  void show(Node ownerNode, double anchorX, double anchorY);

  ContextMenu get();
}
