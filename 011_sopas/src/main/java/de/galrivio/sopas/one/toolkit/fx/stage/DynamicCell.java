package de.galrivio.sopas.one.toolkit.fx.stage;

import javafx.scene.layout.AnchorPane;

/**
 * A dynamic cell is an {@link AnchorPane} which is bound to a data object.
 * 
 * @param <T> the T the pane will be bound to.
 *
 */
abstract class DynamicCell<T> extends AnchorPane {
  
  /**
   * Called once per item, right after the cell is created, to attach the cell to that item.
   */
  abstract protected void bind(T item);

}
