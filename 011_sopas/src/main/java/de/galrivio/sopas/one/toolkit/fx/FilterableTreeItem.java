/*
 * Gives a TreeItem a filterable child list. Children are added to an internal source list, and the
 * list TreeItem itself uses for its children is swapped by reflection for a FilteredList over that
 * source. Setting a predicate on one item pushes it down to every FilterableTreeItem child during
 * filtering, so one call filters a whole subtree. A child stays visible when there is no
 * predicate, when it still has visible children of its own, or when the predicate accepts its
 * value.
 */
package de.galrivio.sopas.one.toolkit.fx;

import java.lang.reflect.Field;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.Node;
import javafx.scene.control.TreeItem;

public class FilterableTreeItem<T> extends TreeItem<T> {
    private final ObservableList<TreeItem<T>> m_sourceList;
    private final FilteredList<TreeItem<T>> m_filteredList;

    private class TreeItemFilter implements Predicate<TreeItem<T>> {
        @Override
        public boolean test(TreeItem<T> child) {
            // The child is filtered first, so the children count checked next already reflects the
            // new predicate. For example, a folder whose name fails but which keeps one matching
            // leaf is still kept.
            if (child instanceof FilterableTreeItem) {
                final FilterableTreeItem<T> l_filterableChild = (FilterableTreeItem<T>) child;
                l_filterableChild.setPredicate(m_predicate.get());
            }

            // If there is no predicate (or the node has visible children), keep this node.
            if ((m_predicate.get() == null) || (child.getChildren().size() > 0)) {
                return true;
            }

            // Apply predicate to this node.
            return m_predicate.get().test(child.getValue());
        }
    }

    private ObjectProperty<Predicate<T>> m_predicate = new SimpleObjectProperty<Predicate<T>>(null);

    public FilterableTreeItem() {
        this(null);
    }

    public FilterableTreeItem(T value) {
        this(value, null);
    }

    public FilterableTreeItem(T value, Node graphic) {
        super(value, graphic);
        m_sourceList = FXCollections.observableArrayList();
        m_filteredList = new FilteredList<>(m_sourceList);
        // The binding yields a fresh TreeItemFilter on each predicate change, and that new
        // predicate object is what makes the FilteredList re-test all children. The filter reads
        // m_predicate at test time rather than capturing it.
        m_filteredList.predicateProperty().bind(Bindings.createObjectBinding(() -> new TreeItemFilter(),
                m_predicate));

        // Runs in the constructor after both lists exist, so getChildren returns the filtered view
        // from the start.
        setHiddenFieldChildren(m_filteredList);
    }

    public ObjectProperty<Predicate<T>> predicateProperty() {
        return m_predicate;
    }

    public Predicate<T> getPredicate() {
        return m_predicate.get();
    }

    public void setPredicate(Predicate<T> filter) {
        m_predicate.set(filter);
    }

    /**
     * Children must be added and removed here, since getChildren now returns the FilteredList
     * view.
     */
    public ObservableList<TreeItem<T>> getInternalChildren() {
        return m_sourceList;
    }

    /*** Reflections: replaces the private children list of the TreeItem class with the given list. */
    @SuppressWarnings ("unchecked")
    protected void setHiddenFieldChildren(ObservableList<TreeItem<T>> list) {
        try {
            // Relies on TreeItem's private fields named children and childrenListener. If either
            // is absent or inaccessible, construction fails with a RuntimeException.
            Field l_childrenField = TreeItem.class.getDeclaredField("children");
            l_childrenField.setAccessible(true);
            l_childrenField.set(this, list);

            Field l_childrenListenerField = TreeItem.class.getDeclaredField("childrenListener");
            l_childrenListenerField.setAccessible(true);
            // TreeItem's own listener is attached to the replacement list, so changes in the
            // filtered view reach TreeItem as changes to its children would.
            list.addListener((ListChangeListener<? super TreeItem<T>>) l_childrenListenerField.get(this));
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            throw new RuntimeException("Could not set TreeItem.children", e);
        }
    }
}
