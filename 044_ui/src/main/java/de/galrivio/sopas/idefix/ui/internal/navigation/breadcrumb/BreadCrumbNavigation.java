/*
 * Wraps a breadcrumb navigation bar built from the delegates of the given top-level items and
 * exposes it as read-only content. The current item property and the bar's selection are kept in
 * step in both directions. A bar selection is mapped back through its index path to an item, and
 * setting the current item selects that item's delegate in the bar. At construction each top-level
 * item, and through it its whole subtree, is bound to the bar's selection model.
 */
package de.galrivio.sopas.idefix.ui.internal.navigation.breadcrumb;

import de.galrivio.sopas.idefix.ui.api.IDFXBreadCrumbItem;
import de.galrivio.sopas.idefix.ui.api.IDFXBreadCrumbNavigation;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.BreadCrumbNavigationBar;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBarItem;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;

/**
 * Main class for the BreadCrumb navigation
 */
public class BreadCrumbNavigation implements IDFXBreadCrumbNavigation {
    /**
     * The root content, which can't be changed.
     */
    private final ReadOnlyObjectWrapper<Node> m_contentProperty = new ReadOnlyObjectWrapper<>(this, "content", null);
    private BreadCrumbNavigationBar m_delegate;
    /**
     * Copy of the constructor list, not changed afterwards; its order must match the bar's
     * top-level items, because selection paths index into it.
     */
    private ObservableList<IDFXBreadCrumbItem> m_items;
    private ObjectProperty<IDFXBreadCrumbItem> m_currentItem;

    /**
     * A null list throws NullPointerException and an empty one IllegalArgumentException; every
     * item must be a BreadCrumbItem, as it is cast.
     */
    public BreadCrumbNavigation(final List<IDFXBreadCrumbItem> items) {
        if (Objects.requireNonNull(items, "Items for BreadCrumb is null!").isEmpty()) {
            throw new IllegalArgumentException("A BreadCrumb requires at least one item");
        }
        this.m_items = FXCollections.observableArrayList(items);
        this.m_delegate = new BreadCrumbNavigationBar(items.stream().map(this::getDelegate).collect(Collectors.toList()));
        // Runs the listener once by hand so the current item reflects the bar's initial selection;
        // this call also creates the current item property.
        updateSelectionModel(m_delegate.getSelectionModel().selectedItemProperty(), null, m_delegate.getSelectionModel().getSelectedItem());
        m_delegate.getSelectionModel().selectedItemProperty().addListener(this::updateSelectionModel);

        items.forEach(item -> ((BreadCrumbItem) item).bindSelectionAdapter(m_delegate.getSelectionModel()));

        m_contentProperty.set(m_delegate);
    }

    BreadCrumbNavigationBar getDelegate() {
        return m_delegate;
    }

    private void updateSelectionModel(final ObservableValue<? extends NavigationBarItem> observable, final NavigationBarItem oldItem, final NavigationBarItem newItem) {
        // The path holds one child index per level, starting at the top. Example: [1, 0] resolves
        // to the first child of the second item; an empty path falls back to the first item.
        final List<Integer> l_path = m_delegate.getPath(newItem);
        IDFXBreadCrumbItem l_item = m_items.get(0);

        if (!l_path.isEmpty()) {
            l_item = m_items.get(l_path.get(0));

            for (int i = 1; i < l_path.size(); i++) {
                l_item = l_item.getChildren().get(l_path.get(i));
            }
        }

        setCurrentItem(l_item);
    }

    private NavigationBarItem getDelegate(final IDFXBreadCrumbItem item) {
        return item == null ? null : ((BreadCrumbItem) item).getDelegate();
    }

    @Override
    public ReadOnlyObjectProperty<Node> contentProperty() {
        return m_contentProperty.getReadOnlyProperty();
    }

    /**
     * @return the root content
     */
    @Override
    public Node getContent() {
        return m_contentProperty.get();
    }

    @Override
    public ObjectProperty<IDFXBreadCrumbItem> currentItemProperty() {
        if (m_currentItem == null) {
            m_currentItem = new ObjectPropertyBase<IDFXBreadCrumbItem>(null) {
                @Override
                protected void invalidated() {
                    final NavigationBarItem l_item = getDelegate(getValue());
                    // we have to select the 'real' item if not already done.
                    if ((m_delegate.getSelectionModel().isEmpty() && l_item != null) || !Objects.equals(m_delegate.getSelectionModel().getSelectedItem(), l_item)){
                        // When the bar's own selection started the change, the selected delegate
                        // already equals l_item and no select call is made, so the two sides do
                        // not loop; a null value is passed on as select(null) while something is
                        // selected.
                        m_delegate.getSelectionModel().select(l_item);
                    }
                }

                @Override
                public Object getBean() {
                    return BreadCrumbNavigation.this;
                }

                @Override
                public String getName() {
                    return "currentItem";
                }
            };
        }
        return m_currentItem;
    }

    @Override
    public IDFXBreadCrumbItem getCurrentItem() {
        // Null only while the property does not exist; the constructor already creates it, so
        // afterwards this reads the property.
        return m_currentItem == null ? null : m_currentItem.get();
    }

    @Override
    public void setCurrentItem(final IDFXBreadCrumbItem item) {
        currentItemProperty().set(item);
    }

    @Override
    public ObservableList<IDFXBreadCrumbItem> getItems() {
        // Read-only view over the items given at construction.
        return FXCollections.unmodifiableObservableList(m_items);
    }

    @Override
    public boolean isBreadCrumbNavigation() {
        return true;
    }

    @Override
    public IDFXBreadCrumbNavigation toBreadCrumb() {
        return this;
    }
}
