/*
 * Models one node of a navigation tree: each item carries a label, id, tooltip, visibility, a
 * disable flag and an optional supplier of the content node shown for it. Items are linked by
 * adding them to another item's children list, which sets each child's read-only parent. An item's
 * derived disabled state is true when its own flag is set or its parent's disabled state is true,
 * and it follows the parent's changes through a listener. Children-list changes are fired as
 * events through a dispatch chain that runs from the root ancestor down to this item, so handlers
 * on ancestors also receive them. Every property is created lazily on first access, and the plain
 * getters return defaults without creating it.
 */
package de.galrivio.sopas.one.toolkit.fx.control.navbar;

import com.sun.javafx.event.EventHandlerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.BooleanPropertyBase;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.StringProperty;
import javafx.beans.property.StringPropertyBase;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener.Change;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventDispatchChain;
import javafx.event.EventHandler;
import javafx.event.EventTarget;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;

public class NavigationBarItem implements EventTarget {

  /**
   * Holds the handlers registered through addEventHandler and forms this item's own link in the
   * dispatch chain built by buildEventDispatchChain.
   */
  private final EventHandlerManager m_eventHandlerManager = new EventHandlerManager(this);

  /**
   * A single instance is kept so that the parent wrapper can remove exactly the listener it added
   * when the parent changes.
   */
  private final InvalidationListener m_parentDisabledListener;
  private ObservableList<NavigationBarItem> m_children;
  private ReadOnlyObjectWrapper<NavigationBarItem> m_parent;

  private StringProperty m_idProperty;
  private ObjectProperty<Tooltip> m_tooltipProperty;
  private StringProperty m_labelProperty;
  private BooleanProperty m_visibleProperty;
  private BooleanProperty m_disableProperty;
  /**
   * This is the derived state, while m_disableProperty holds only this item's own flag; it is
   * written only through setDisabled.
   */
  private ReadOnlyBooleanWrapper m_disabledProperty;
  private ObjectProperty<Supplier<Node>> m_contentSupplierProperty;

  public NavigationBarItem(final String label) {
    this(label, (Supplier<Node>) null);
  }

  public NavigationBarItem(final String label, final Node content) {
    // A non-null node is wrapped in a supplier that always returns that same instance, and null
    // stays null to mean no content.
    this(label, content == null ? null : (() -> content));
  }

  public NavigationBarItem(final String label, final Supplier<Node> content) {
    setLabel(label);
    setContent(content);
    // This is assigned after setLabel and setContent, and neither of those reads it or touches the
    // parent.
    m_parentDisabledListener = observable -> updateDisabled();
  }

  /** @return the id of this item set by the user */
  public String getId() {
    // Reading the id does not create the property, so an item whose id was never set costs nothing
    // extra.
    return m_idProperty == null ? null : m_idProperty.get();
  }

  /** @param id */
  public void setId(final String id) {
    idProperty().set(id);
  }

  public StringProperty idProperty() {
    if (m_idProperty == null) {
      m_idProperty = new StringPropertyBase(null) {
        @Override
        public String getName() {
          return "id";
        }

        @Override
        public Object getBean() {
          return NavigationBarItem.this;
        }
      };
    }
    return m_idProperty;
  }

  /** @return {@code true} if this item has a parent */
  public boolean hasParent() {
    // This is false both when the parent wrapper was never created and when it holds null.
    return !(m_parent == null || m_parent.get() == null);
  }

  /**
   * @return the parent of this item or {@code null}
   */
  public NavigationBarItem getParent() {
    return m_parent == null ? null : m_parent.get();
  }

  /** @return the property of the parent */
  public ReadOnlyObjectProperty<NavigationBarItem> parentProperty() {
    // This exposes the wrapper read-only; the parent is changed only by the parent's children
    // list, through updateChildren.
    return parentPropertyImpl().getReadOnlyProperty();
  }

  private void setParent(final NavigationBarItem parent) {
    parentPropertyImpl().set(parent);
  }

  private ReadOnlyObjectWrapper<NavigationBarItem> parentPropertyImpl() {
    if (m_parent == null) {
      m_parent = new ReadOnlyObjectWrapper<NavigationBarItem>(null) {
        // This remembers the previous parent, because invalidated() is not given the old value.
        NavigationBarItem m_parentOld = null;

        @Override
        protected void invalidated() {
          // The listener is detached from the old parent first; otherwise a former parent's
          // disabled changes would keep changing this item.
          if (m_parentOld != null) {
            m_parentOld.disabledProperty().removeListener(m_parentDisabledListener);
          }
          // This is recomputed on every parent change, so moving under a disabled parent disables
          // this item at once.
          updateDisabled();
          m_parentOld = getValue();
          if (m_parentOld != null) {
            m_parentOld.disabledProperty().addListener(m_parentDisabledListener);
          }
        }

        @Override
        public Object getBean() {
          return NavigationBarItem.this;
        }

        @Override
        public String getName() {
          return "parent";
        }
      };
    }
    return m_parent;
  }

  /**
   * @return the observable list of the children of this item; empty if there are none.
   */
  public ObservableList<NavigationBarItem> getChildren() {
    // The list and its listener are created together, so every change to the list, including the
    // first add, goes through updateChildren.
    if (m_children == null) {
      m_children = FXCollections.observableArrayList();
      m_children.addListener((Change<? extends NavigationBarItem> c) -> updateChildren(c));
    }
    return m_children;
  }

  private void updateChildren(final Change<? extends NavigationBarItem> change) {
    final List<NavigationBarItem> l_added = new ArrayList<>();
    final List<NavigationBarItem> l_removed = new ArrayList<>();
    // A single Change can hold several sub-changes; their added and removed items are collected
    // over all of them.
    while (change.next()) {
      l_added.addAll(change.getAddedSubList());
      l_removed.addAll(change.getRemoved());
    }
    // Removed items are cleared before added items are set, so an item that is removed and
    // re-added in the same change ends up with this item as its parent.
    l_removed.forEach(i -> i.setParent(null));
    l_added.forEach(i -> i.setParent(this));
    // next() has already used up the change, so reset() rewinds it to let event handlers walk it
    // again from the start.
    change.reset();
    fireEvent(new NavigationModificationEvent(CHILDREN_MODIFICATION_EVENT, this, change));
  }

  public boolean hasChildren() {
    return m_children == null ? false : !m_children.isEmpty();
  }

  public void clearContent() {
    setContent((Node) null);
  }

  public Node getContent() {
    // The supplier runs on each call, so a supplier that builds a node returns a new node each
    // time, while the node-based setters always return the same one.
    return m_contentSupplierProperty == null || m_contentSupplierProperty.get() == null ? null
        : m_contentSupplierProperty.get().get();
  }

  /**
   * Can be {@code null} if this item does not offer to display any content on the main page when
   * the user has selected this item in the navigation menu.
   *
   * @param node content node of this item or {@code null}
   */
  public void setContent(final Node node) {
    setContent(node == null ? null : (() -> node));
  }

  public void setContent(final Supplier<Node> content) {
    contentProperty().set(content);
  }

  public ObjectProperty<Supplier<Node>> contentProperty() {
    if (m_contentSupplierProperty == null) {
      m_contentSupplierProperty = new ObjectPropertyBase<Supplier<Node>>() {

        @Override
        public Object getBean() {
          return NavigationBarItem.this;
        }

        @Override
        public String getName() {
          return "content";
        }
      };
    }
    return m_contentSupplierProperty;
  }

  protected Supplier<Node> getContentSupplier() {
    return m_contentSupplierProperty == null ? null : m_contentSupplierProperty.get();
  }

  /**
   * Primarily used to display to the user.
   *
   * @return the label of this item, or an empty string if none is set.
   */
  public String getLabel() {
    // Null is turned into "", so callers such as toString never see null.
    return m_labelProperty == null ? "" : Optional.ofNullable(m_labelProperty.get()).orElse("");
  }

  public void setLabel(final String label) {
    labelProperty().set(label);
  }

  public StringProperty labelProperty() {
    if (m_labelProperty == null) {
      m_labelProperty = new StringPropertyBase("") {
        @Override
        public String getName() {
          return "label";
        }

        @Override
        public Object getBean() {
          return NavigationBarItem.this;
        }
      };
    }
    return m_labelProperty;
  }

  /** @return {@code true} if this item should be visible. */
  public boolean isVisible() {
    // With no property yet, an item counts as visible, which matches the property's initial value
    // of true.
    return m_visibleProperty == null ? true : m_visibleProperty.get();
  }

  /** @param value {@code true} if this item should be visible. */
  public void setVisible(final boolean value) {
    visibleProperty().set(value);
  }

  public BooleanProperty visibleProperty() {
    if (m_visibleProperty == null) {
      m_visibleProperty = new BooleanPropertyBase(true) {

        @Override
        public String getName() {
          return "visible";
        }

        @Override
        public Object getBean() {
          return NavigationBarItem.this;
        }
      };
    }
    return m_visibleProperty;
  }

  /** @return {@code true} if this item is disabled. */
  public boolean isDisable() {
    // This reports only the item's own flag; isDisabled also takes ancestors into account.
    return m_disableProperty == null ? false : m_disableProperty.get();
  }

  /** @param value {@code true} if this item should be disabled. */
  public void setDisable(final boolean value) {
    disableProperty().set(value);
  }

  public BooleanProperty disableProperty() {
    if (m_disableProperty == null) {
      m_disableProperty = new BooleanPropertyBase() {

        @Override
        protected void invalidated() {
          // A change to the item's own flag updates the derived disabled state right away.
          updateDisabled();
        }

        @Override
        public String getName() {
          return "disable";
        }

        @Override
        public Object getBean() {
          return NavigationBarItem.this;
        }
      };
    }
    return m_disableProperty;
  }

  /** @return {@code true} if this item is disabled or any ancestors is disabled. */
  public ReadOnlyBooleanProperty disabledProperty() {
    // This creates the wrapper if needed, so listeners can be attached before any update has run.
    return disabledPropertyImpl().getReadOnlyProperty();
  }

  public boolean isDisabled() {
    // With no wrapper yet, this returns false; once updateDisabled has run, the wrapper always
    // exists.
    return m_disabledProperty == null ? false : m_disabledProperty.get();
  }

  private ReadOnlyBooleanWrapper disabledPropertyImpl() {
    if (m_disabledProperty == null) {
      m_disabledProperty = new ReadOnlyBooleanWrapper(false) {
        @Override
        public Object getBean() {
          return NavigationBarItem.this;
        }

        @Override
        public String getName() {
          return "disabled";
        }
      };
    }
    return m_disabledProperty;
  }

  private void setDisabled(final boolean value) {
    disabledPropertyImpl().set(value);
  }

  private void updateDisabled() {
    // Example: if the grandparent's flag is set to true, its disabled becomes true, the parent's
    // listener sets the parent's disabled to true, and then this item's listener sets this item's
    // disabled to true, even though its own flag is still false.
    boolean l_isDisabled = isDisable();
    if (!l_isDisabled && hasParent()) {
      l_isDisabled = getParent().isDisabled();
    }
    setDisabled(l_isDisabled);
  }

  /** @return the {@link Tooltip} associated with this item. Can be {@code null}. */
  public Tooltip getTooltip() {
    return m_tooltipProperty == null ? null : m_tooltipProperty.get();
  }

  /** @param tooltip associate the specified {@link Tooltip}. */
  public void setTooltip(final Tooltip tooltip) {
    tooltipProperty().set(tooltip);
  }

  public ObjectProperty<Tooltip> tooltipProperty() {
    if (m_tooltipProperty == null) {
      m_tooltipProperty = new ObjectPropertyBase<Tooltip>(null) {

        @Override
        public Object getBean() {
          return NavigationBarItem.this;
        }

        @Override
        public String getName() {
          return "tooltip";
        }
      };
    }
    return m_tooltipProperty;
  }

  @Override
  public String toString() {
    // Only the parent's label is shown, not the whole chain, so for example "[Label: Step 2,
    // Parent: Home]".
    return new StringBuilder("[Label: ").append(getLabel()).append(", Parent: ")
        .append(hasParent() ? getParent().getLabel() : "null").append("]").toString();
  }

  // - navigation modification event

  public static final EventType<NavigationModificationEvent> NAVIGATION_NOTIFICATION_EVENT =
      new EventType<>(Event.ANY, "NavigationNotificationEvent");

  /**
   * Because this type is a subtype of NAVIGATION_NOTIFICATION_EVENT, a handler registered for that
   * parent type also receives children modifications.
   */
  public static final EventType<NavigationModificationEvent> CHILDREN_MODIFICATION_EVENT =
      new EventType<>(NavigationBarItem.NAVIGATION_NOTIFICATION_EVENT, "ChildrenModificationEvent");

  /**
   * This event carries the item whose children changed, together with the list change itself.
   */
  public static class NavigationModificationEvent extends Event {

    private static final long serialVersionUID = 7687763952057149961L;

    private final NavigationBarItem m_item;
    /**
     * The change is stored as passed; updateChildren rewinds it before firing, so handlers can
     * iterate it with next().
     */
    private final Change<? extends NavigationBarItem> m_change;

    public NavigationModificationEvent(final EventType<? extends Event> eventType,
        final NavigationBarItem item, final Change<? extends NavigationBarItem> change) {
      super(eventType);
      m_item = item;
      m_change = change;
    }

    public NavigationBarItem getItem() {
      return m_item;
    }

    public Change<? extends NavigationBarItem> getChange() {
      return m_change;
    }

  }

  private void fireEvent(final NavigationModificationEvent evt) {
    // Event.fireEvent gets the dispatch chain from buildEventDispatchChain, so the event reaches
    // this item and all of its ancestors.
    Event.fireEvent(this, evt);
  }

  // - event target

  @Override
  public EventDispatchChain buildEventDispatchChain(final EventDispatchChain tail) {
    // Ancestors are added first by recursion, so the chain runs root first; in the bubbling phase
    // this item's handlers run before those of its parent, then the grandparent, and so on.
    if (hasParent()) {
      getParent().buildEventDispatchChain(tail);
    }
    return tail.append(m_eventHandlerManager);
  }

  public <E extends Event> void addEventHandler(final EventType<E> eventType,
      EventHandler<E> eventHandler) {
    // Handlers added here fire for events raised on this item and on any of its descendants,
    // because descendants put this manager into their own chains.
    m_eventHandlerManager.addEventHandler(eventType, eventHandler);
  }

  public <E extends Event> void removeEventHandler(final EventType<E> eventType,
      EventHandler<E> eventHandler) {
    m_eventHandlerManager.removeEventHandler(eventType, eventHandler);
  }


}
