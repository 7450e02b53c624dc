package de.galrivio.sopas.one.toolkit.fx.stage;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.util.HashMap;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

/**
 * This new ListView is a normal VBox which is bound to a ObservableList.
 * When adding a new element then a new Node is added to the VBOX.
 * The Nodes are cached like in a Cell.
 * 
 * When removing an element from the list, then the Node is removed from the VBox
 * and CACHE AS WELL.
 * 
 * @param <T> the type of the Objects to be bound to the Items
 */
public class DynamicListView<T> extends StackPane {

  private static final String STYLE_CLASS_NAME = "dynamic-list-view";
  private final VBox m_taskList = new VBox();
  /**
   * Maps each item to its cell so a removal can find the node again. Equal items share one key, so
   * a later put replaces the earlier node in the map.
   */
  private final HashMap<T, Node> m_cachedElements;
  private final ListItemChangedListener m_listItemChangedListener;
  private ObservableList<T> m_items;
  private Callback<DynamicListView<T>, DynamicCell<T>> m_itemFactory;

  public class ListItemChangedListener implements ListChangeListener<T> {

    @Override
    public void onChanged(Change<? extends T> change) {
      while (change.next()) {
        if (change.wasRemoved()) {
          // For each removed item, both the cached cell and its node are dropped from the VBox.
          for (T l_task : change.getRemoved()) {

            Node l_node = m_cachedElements.remove(l_task);
            FXUtil.runLaterAndWait(() -> m_taskList.getChildren().remove(l_node));
          }
        }
        if (change.wasAdded()) {
          List<? extends T> l_newTasks = change.getAddedSubList();
          addItemsFor(l_newTasks);
          // further sub-changes are not processed
          return;
        }
      }

    }

  }

  public DynamicListView() {
    String l_cssFileName = getClass().getSimpleName() + ".css";
    String l_cssFile = getClass().getResource(l_cssFileName).toExternalForm();

    m_taskList.getStyleClass().add(STYLE_CLASS_NAME);
    m_taskList.getStylesheets().add(l_cssFile);

    getChildren().add(m_taskList);

    m_cachedElements = new HashMap<>();
    m_listItemChangedListener = new ListItemChangedListener();
  }

  /**
   * Cells are created and bound on the calling thread. Only the insertion runs on the FX thread,
   * and waiting for each insertion keeps the VBox order equal to the item order.
   */
  private void addItemsFor(List<? extends T> newTasks) {
    for (T l_task : newTasks) {
      DynamicCell<T> l_cell = createNewCell();
      l_cell.bind(l_task);
      m_cachedElements.put(l_task, l_cell);
      FXUtil.runLaterAndWait(() -> m_taskList.getChildren().add(l_cell));
    }
  }

  private DynamicCell<T> createNewCell() {
    // setItemFactory must have been called before the first item arrives.
    return m_itemFactory.call(this);
  }

  public void setItemFactory(Callback<DynamicListView<T>, DynamicCell<T>> itemFactory) {
    m_itemFactory = itemFactory;
  }

  public void setItems(ObservableList<T> items) {
    // The listener is detached from the previous list so that only the current list drives the
    // view.
    if (m_items != null) {
      m_items.removeListener(m_listItemChangedListener);
    }

    m_items = items;
    // The listener is attached first, then the items already present are added. items must not be
    // null.
    m_items.addListener(m_listItemChangedListener);
    addItemsFor(m_items);
  }

  public ObservableList<T> getItems() {
    return m_items;
  }
}
