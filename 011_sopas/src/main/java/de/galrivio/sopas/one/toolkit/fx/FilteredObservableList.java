/*
 * Keeps an observable list holding just those source items that a Filter accepts for its current
 * filter value. The list is rebuilt whenever the source changes structurally or the filter value
 * changes. Subclasses of Filter supply accept, and because the value lives in filterProperty,
 * setting it triggers a refresh.
 */
package de.galrivio.sopas.one.toolkit.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

@SuppressWarnings("restriction")
public class FilteredObservableList<E, T> extends com.sun.javafx.collections.ObservableListWrapper<E> {

    private ObservableList<E> m_allItems;
    private Filter<E, T> m_filter;

    public FilteredObservableList(ObservableList<E> allItems, Filter<E, T> filter) {
        super(new ArrayList<>());
        m_allItems = allItems;
        m_filter = filter;

        m_allItems.addListener(new ListChangeListener<E>() {
            @Override
            public void onChanged(Change<? extends E> change) {
                while (change.next()) {
                    // updates of single items are ignored
                    if (!change.wasUpdated()) {
                        filter();
                    }
                }
            }
        });

        m_filter.filterProperty().addListener(new ChangeListener<T>() {
            @Override
            public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue) {
                filter();
            }
        });

        // Initial fill, so the list is correct before any change occurs.
        filter();
    }

    public void filter() {
        // Rebuilds from scratch in source order. clear followed by addAll fires two changes, so
        // listeners briefly see an empty list.
        List<E> l_tmp = new ArrayList<>();
        for (E l_item : m_allItems) {
            if (m_filter.accept(l_item, m_filter.filterProperty().get())) {
                l_tmp.add(l_item);
            }
        }
        clear();
        addAll(l_tmp);
    }

    public static abstract class Filter<E, T> {
        private final ObjectProperty<T> m_filterProperty = new SimpleObjectProperty<>();

        public final ObjectProperty<T> filterProperty() {
            return m_filterProperty;
        }

        protected abstract boolean accept(E item, T filterValue);
    }

}
