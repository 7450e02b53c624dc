/*
 * Provides an abstract navigation control that keeps a flat list of top-level items, with the home
 * item always at position zero, and a single-selection model over that list. Whenever the selected
 * item changes, the read-only content property is rebound to that item's content, so it follows
 * later content changes on the item. getPath converts any item, including one nested below a
 * top-level item, into a list of indices starting at the top level.
 */
package de.galrivio.sopas.one.toolkit.fx.control.navbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.SelectionModel;
import javafx.scene.control.SingleSelectionModel;

/**
 * A {@linkplain Control} implementation that enables hierarchical navigation.
 *
 */

public abstract class NavigationBar extends Control
{
    /**
     * The selection model looks up items and counts them directly in the control's top-level list,
     * so it sees that list's current contents.
     */
    private static class NavigationBarSelectioModel extends SingleSelectionModel<NavigationBarItem>
    {
        private final NavigationBar m_control;

        public NavigationBarSelectioModel(NavigationBar control)
        {
            m_control = control;
        }

        @Override
        protected NavigationBarItem getModelItem(int index)
        {
            // An out-of-range index falls back to the home item, so with three items both index 5
            // and index -1 return the item at position 0.
            return index >= 0 && index < m_control.getItemsUnmodifiable().size()
                    ? m_control.getItemsUnmodifiable().get(index)
                            : m_control.getItemsUnmodifiable().get(0);
        }

        @Override
        protected int getItemCount()
        {
            return m_control.getItemsUnmodifiable().size();
        }
    }

    private static final Logger LOG = Logger.getLogger(NavigationBar.class.getName());

    private static final String DEFAULT_STYLE_CLASS = "navbar";

    private final ObservableList<NavigationBarItem> m_items = FXCollections.observableArrayList();

    private final SelectionModel<NavigationBarItem> m_selectionModel;

    private final ObjectProperty<Node> m_contentProperty = new SimpleObjectProperty<Node>(this, "content");

    /**
     * Basic constructor invoked by all other constructors.
     *
     * @param items
     *            the items for the navigation bar skin
     */
    public NavigationBar(NavigationBarItem home, List<NavigationBarItem> items)
    {
        // Home must not be null and is kept as a leaf; any children it was given are cleared with
        // a warning instead of causing a failure.
        NavigationBarItem l_home = Objects.requireNonNull(home);
        if (l_home.hasChildren())
        {
            LOG.log(Level.WARNING, "The home item of the navigation must not have children. Clearing the children of home...");
            l_home.getChildren().clear();
        }
        m_items.add(Objects.requireNonNull(home));
        if (items != null && !items.isEmpty())
        {
            m_items.addAll(items);
        }

        setId("navigation-bar");
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);

        m_selectionModel = new NavigationBarSelectioModel(this);
        // The listener is registered before home is selected, so that first selection already
        // binds the content property.
        m_selectionModel.selectedItemProperty().addListener(
                (ChangeListener<? super NavigationBarItem>) (ObservableValue<? extends NavigationBarItem> observable, NavigationBarItem oldSelectedItem, NavigationBarItem newSelectedItem) -> updateSelectedItem(observable,
                                                                                     oldSelectedItem,
                                                                                     newSelectedItem));

        m_selectionModel.select(home);
    }

    public List<NavigationBarItem> getItemsUnmodifiable()
    {
        return m_items;
    }

    public SelectionModel<NavigationBarItem> getSelectionModel()
    {
        return m_selectionModel;
    }

    public Node getContent()
    {
        return m_contentProperty.get();
    }

    public ReadOnlyObjectProperty<Node> contentProperty()
    {
        return m_contentProperty;
    }

    /**
     * The path is built by walking up through the parents and prepending each child index, then
     * the top-level index. For example, the second child of the item at list position 2 yields [2,
     * 1]. A null item yields an empty list.
     */
    public List<Integer> getPath(NavigationBarItem item)
    {
        List<Integer> l_path = new ArrayList<>();
        if (item != null)
        {
            NavigationBarItem l_item = item;
            while (l_item.getParent() != null)
            {
                l_path.add(0, l_item.getParent().getChildren().indexOf(l_item));
                l_item = l_item.getParent();
            }

            // If the topmost ancestor is not in the top-level list, the item is unreachable and an
            // empty list is returned.
            int l_index = m_items.indexOf(l_item);
            if (l_index < 0)
            {
                return Collections.emptyList();
            }
            l_path.add(0, l_index);
            return l_path;
        }
        return l_path;
    }

    private void updateSelectedItem(ObservableValue<? extends NavigationBarItem> observable,
                                    NavigationBarItem oldSelectedItem,
                                    NavigationBarItem newSelectedItem)
    {
        // The old binding is dropped first, so if the selection becomes null the content is no
        // longer tied to the previous item and keeps its last value.
        m_contentProperty.unbind();
        if (newSelectedItem != null)
        {
            m_contentProperty.bind(Bindings.createObjectBinding(() -> newSelectedItem.getContent(),
                                                                newSelectedItem.contentProperty()));
        }
    }
}
