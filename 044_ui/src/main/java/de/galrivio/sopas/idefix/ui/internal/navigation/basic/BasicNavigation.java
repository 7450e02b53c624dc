/*
 * Builds a navigation bar from a list of navigation items and keeps the bar's selection and the
 * items' own properties in step. The constructor copies and sorts the items, fills in missing ids,
 * and creates one NavigationBarItem per item with its visibility, enabled state, tooltip and
 * content tied to that item. It then links each item's selected flag to the bar's selection model
 * through the item's SelectionAdapter. currentItem is a binding over all selected flags, and
 * content exposes the finished bar, set only after the first entry is selected.
 */
package de.galrivio.sopas.idefix.ui.internal.navigation.basic;

import de.galrivio.sopas.idefix.ui.api.IDFXBasicNavigation;
import de.galrivio.sopas.idefix.ui.api.IDFXBasicNavigationItem;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.BasicNavigationBar;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBarItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;

/**
 * Basic Navigation gathers multiple tab items and sorts them in a fixed sequential order
 */
public class BasicNavigation implements IDFXBasicNavigation {

    /**
     * Bound in the constructor to the first item whose selected flag is true, or null when none
     * is; JavaFX rejects set on a bound property, so callers can only observe it.
     */
    private final ObjectProperty<IDFXBasicNavigationItem> m_currentItemProperty;

    private final ReadOnlyObjectWrapper<Node> m_contentProperty;

    /**
     * Private sorted copy of the constructor's list; later changes to the caller's list are not
     * seen here.
     */
    private final ObservableList<IDFXBasicNavigationItem> m_items;

    /**
     * Default Constructor
     * 
     * @param items - The list of {@link BasicNavigationItem} implementations
     * @throws NullPointerException if items is null
     * @throws IllegalArgumentException if items is an empty list
     */
    public BasicNavigation(final ObservableList<IDFXBasicNavigationItem> items) {
        m_currentItemProperty = new SimpleObjectProperty<>(this, "currentItem");
        m_contentProperty = new ReadOnlyObjectWrapper<>(this, "content", null);

        // At least one item is required because the first item becomes the bar's separate first
        // entry and the target when a selected item is hidden.
        if (Objects.requireNonNull(items, "Items for BasicNavigation is null!").isEmpty()) {
            throw new IllegalArgumentException("Items for BasicNavigation must at least contain one item!");
        }

        m_items = FXCollections.observableArrayList(items);
        // Collections.sort is stable and the comparator only separates restricted from other
        // items, so for example [A, R1, B, R2] becomes [A, B, R1, R2].
        Collections.sort(m_items, new BasicNavigationItemsComparator());

        for (int i = 0; i < m_items.size(); i++) {
            String l_id = m_items.get(i).getId();

            // Missing or blank ids come from the sorted position: the first item gets
            // "navbar-home" and, for example, the third gets "navbar-2"; ids already set are kept.
            if (l_id == null || l_id.trim().isEmpty()) {
                m_items.get(i).setId(i == 0 ? "navbar-home" : "navbar-" + i);
            }
        }

        // These selected properties are the binding's dependencies, so currentItem is recomputed
        // whenever any item's selection changes.
        BooleanProperty[] l_selectedProps = new BooleanProperty[m_items.size()];
        for (int i = 0; i < m_items.size(); i++) {
            l_selectedProps[i] = m_items.get(i).selectedProperty();
        }

        m_currentItemProperty.bind(Bindings.createObjectBinding(() -> {
            IDFXBasicNavigationItem l_result = null;

            for (final IDFXBasicNavigationItem l_item : m_items) {
                if (l_item.selectedProperty().get()) {
                    l_result = l_item;
                    break;
                }
            }

            return l_result;
        }, l_selectedProps));

        List<NavigationBarItem> l_items = new ArrayList<>(m_items.size());

        for (int i = 0; i < m_items.size(); i++) {
            IDFXBasicNavigationItem l_navigationItem = m_items.get(i);
            NavigationBarItem l_item = new NavigationBarItem(l_navigationItem.getLabel(), l_navigationItem.getContent());

            // The first entry gets none of these bindings, so it stays visible and enabled in the
            // bar whatever its item's flags say.
            if (i > 0) {
                // The bar entry is disabled unless the item is visible and not disabled; for
                // example visible true with disabled true gives disable true.
                l_item.disableProperty().bind(l_navigationItem.visibleProperty().and(l_navigationItem.disabledProperty().not()).not());
                l_item.visibleProperty().bind(l_navigationItem.visibleProperty());

                // a selected item that becomes invisible hands the selection to the first item
                final ChangeListener<? super Boolean> l_listener = (observable, oldValue, newValue) -> {
                    // A null new value is ignored; only a change to false while this item is
                    // selected moves the selection to the first item.
                    if (newValue != null && !newValue.booleanValue()) {
                        if (l_navigationItem.selectedProperty().get()) {
                            m_items.get(0).selectedProperty().set(true);
                        }
                    }
                };

                l_navigationItem.visibleProperty().addListener(l_listener);
            }

            l_item.tooltipProperty().bind(l_navigationItem.tooltipProperty());
            // The id is copied once; a later setId on the item does not reach the bar entry.
            l_item.setId(l_navigationItem.getId());

            // The bar entry starts with the item's content at construction time and follows later
            // content changes through this listener.
            l_navigationItem.contentProperty().addListener((observable, oldContent, newContent) -> l_item.setContent(newContent));

            l_items.add(l_item);
        }

        // The first entry is passed on its own and the rest as an array, which is empty when there
        // is only one item.
        final BasicNavigationBar l_basicNavigation = new BasicNavigationBar(l_items.get(0), (l_items.size() > 1 ? l_items.subList(1, l_items.size()) : Collections.<NavigationBarItem> emptyList()).toArray(new NavigationBarItem[0]));

        for (int i = 0; i < m_items.size(); i++) {
            // Every item must be a BasicNavigationItem or a subtype, otherwise this cast throws
            // ClassCastException.
            BasicNavigationItem l_dfxitem = (BasicNavigationItem)m_items.get(i);
            NavigationBarItem l_navigationBarItem = l_items.get(i);

            l_dfxitem.bindSelectionAdapter(l_navigationBarItem, l_basicNavigation.getSelectionModel());
        }

        // Selecting only after every adapter is bound lets the selection reach the first item's
        // selected flag and from there currentItem.
        l_basicNavigation.getSelectionModel().select(0);

        m_contentProperty.set(l_basicNavigation);
    }

    /**
     * Sorts restricted items behind all other items.
     */
    private static class BasicNavigationItemsComparator implements Comparator<IDFXBasicNavigationItem> {

        /**
         * Restricted items compare greater than the others: (restricted, plain) gives 1 and
         * (plain, restricted) gives -1.
         */
        @Override
        public int compare(final IDFXBasicNavigationItem item1, final IDFXBasicNavigationItem item2) {
            // Both restricted or both not compares as equal, which keeps the given order (stable sort).
            if ((item1 instanceof RestrictedBasicNavigationItem) == (item2 instanceof RestrictedBasicNavigationItem)) {
                return 0;
            } else {
                if (item1 instanceof RestrictedBasicNavigationItem) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }

    }

    @Override
    public ReadOnlyObjectProperty<Node> contentProperty() {
        return m_contentProperty.getReadOnlyProperty();
    }

    @Override
    public Node getContent() {
        return m_contentProperty.get();
    }

    @Override
    public ObjectProperty<IDFXBasicNavigationItem> currentItemProperty() {
        return m_currentItemProperty;
    }

    @Override
    public IDFXBasicNavigationItem getCurrentItem() {
        return m_currentItemProperty.get();
    }

    @Override
    public ObservableList<IDFXBasicNavigationItem> getItems() {
        // Callers get a read-only view of the sorted list.
        return FXCollections.unmodifiableObservableList(m_items);
    }

    @Override
    public boolean isBasicNavigation() {
        return true;
    }

    @Override
    public IDFXBasicNavigation toBasicNavigation() {
        return this;
    }
}
