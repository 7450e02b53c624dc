package de.galrivio.sopas.one.toolkit.fx.stage;

import de.galrivio.sopas.one.toolkit.fx.progress.TaskBase;

import javafx.util.Callback;

/**
 * Creates {@link ETTaskProgressItem} cells which render instances of {@link TaskBase} in a {@link DynamicListView}.
 *
 */
public class ETTaskProgressItemFactory implements Callback<DynamicListView<TaskBase< ? >>, DynamicCell<TaskBase< ? >>> {

  @Override
  public DynamicCell<TaskBase< ? >> call(DynamicListView<TaskBase< ? >> listView) {
    // Each call creates a new cell, and every item gets its own.
    return new ETTaskProgressItem();
  }

}
