/*
 * Lays out the content nodes of a NavigationBar's items side by side in an HBox, handing
 * FXUtil.bindManagedAndVisible a binding that is true only while that item is selected. A map from
 * supplier to the node it produced lets a content change find and remove the old node before the
 * new one is added. Each item's content listener is registered weakly and kept alive only by this
 * stack's own list, so dispose(), which also unbinds and removes the children on the FX thread,
 * lets those listeners be released.
 */
package de.galrivio.sopas.one.toolkit.fx.control.navbar;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class ViewStack extends HBox {

  private class ContentChangeListener implements ChangeListener<Supplier<Node>> {

    /**
     * Both references are weak, so this listener does not keep the bar or the item alive on its
     * own.
     */
    private final WeakReference<NavigationBar> m_navigation;
    private final WeakReference<NavigationBarItem> m_item;

    /**
     * Weak reference for GC.
     *
     * @param navigation
     */
    public ContentChangeListener(final NavigationBar navigation, final NavigationBarItem item) {
      m_navigation = new WeakReference<>(navigation);
      m_item = new WeakReference<>(item);
    }

    @Override
    public void changed(final ObservableValue<? extends Supplier<Node>> observable,
        Supplier<Node> oldValue, Supplier<Node> newValue) {
      // With no old node found, the id suffix is the last current index; for example, with three
      // children a new node gets "workflow-step-content-2".
      int l_index = getChildren().size() - 1;
      if (oldValue != null) {
        final Node l_oldContentNode = m_supplierRegistry.get(oldValue);
        if (l_oldContentNode != null) {
          // The old node's position is reused as the id suffix for its replacement, and the
          // registry entry is dropped so the map does not grow.
          l_index = getChildren().indexOf(l_oldContentNode);
          getChildren().remove(l_oldContentNode);
          FXUtil.unbindManagedAndVisible(l_oldContentNode);
          m_supplierRegistry.remove(oldValue);
        }
      }
      if (newValue != null) {
        final Node l_newNode = newValue.get();
        // The node is added only while both weak targets are still reachable, because the
        // visibility binding needs both of them.
        if (l_newNode != null && m_navigation.get() != null && m_item.get() != null) {
          m_supplierRegistry.put(newValue, l_newNode);
          FXUtil.bindManagedAndVisible(m_navigation.get().getSelectionModel().selectedItemProperty()
              .isEqualTo(m_item.get()), l_newNode);
          push(l_newNode, l_index);
        }
      }
    }

  }

  /**
   * This map is keyed by supplier instance, so the node-based setters, which wrap each node in a
   * new lambda, always create a new key.
   */
  private final HashMap<Supplier<Node>, Node> m_supplierRegistry = new HashMap<>();
  private final List<ContentChangeListener> m_listener = new ArrayList<>();

  public ViewStack(final NavigationBar navigation) {
    // The counter advances for every item, including items without content, so the id suffix is
    // the item's position in the bar's list.
    int i = 0;
    // Necessary to keep the order of the children
    for (final NavigationBarItem l_item : navigation.getItemsUnmodifiable()) {
      final Node l_content =
          Optional.ofNullable(l_item.getContentSupplier()).orElse(() -> null).get();
      if (l_content != null) {
        m_supplierRegistry.put(l_item.getContentSupplier(), l_content);
        FXUtil.bindManagedAndVisible(
            navigation.getSelectionModel().selectedItemProperty().isEqualTo(l_item), l_content);
        push(l_content, i);
      }

      final ContentChangeListener l_listener = new ContentChangeListener(navigation, l_item);
      // The weak wrapper lets the property drop this listener once m_listener no longer holds it.
      l_item.contentProperty().addListener(new WeakChangeListener<>(l_listener));
      m_listener.add(l_listener); // Just for GC

      i++;
    }
  }

  public void dispose() {
    // Children are changed on the FX thread; from any other thread, this waits until clearing has
    // finished before releasing the maps.
    if (Platform.isFxApplicationThread()) {
      clearChildren();
    } else {
      FXUtil.runLaterAndWait(this::clearChildren);
    }
    m_supplierRegistry.clear();
    m_listener.clear();
  }

  private void clearChildren() {
    this.getChildren().forEach(c -> FXUtil.unbindManagedAndVisible(c));
    this.getChildren().clear();
  }

  /**
   * The index is used only for the node id; the node itself is always appended at the end of the
   * children.
   */
  private void push(final Node content, final int index) {
    content.setId(new StringBuilder("workflow-step-content-").append(index).toString());
    this.getChildren().add(content);
    setHgrow(content, Priority.ALWAYS);
  }

}
