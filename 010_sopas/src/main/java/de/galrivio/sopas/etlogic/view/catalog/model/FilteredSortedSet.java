/*
 * Presents an observable list through a filter as a sorted Collection. Writes such as add, remove
 * and clear go to the backing list, while reads, iteration and size come from a TreeSet of the
 * elements the filter accepts. A list listener applies each removal and addition to that set, and
 * any change reported by the filter rebuilds it from the whole list.
 */
package de.galrivio.sopas.etlogic.view.catalog.model;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public class FilteredSortedSet<T> implements ChangeListener<String>, Collection<T>, Iterable<T> {
	/**
	 * Sorted by the elements' natural ordering, so T must be comparable; elements equal by
	 * compareTo appear once.
	 */
	private final Set<T> m_filteredItems = new TreeSet<T>();
	private final ObservableList<T> m_listToFilter;
	private final IFilter<T> m_filter;

	public FilteredSortedSet(IFilter<T> filter) {
		this(FXCollections.observableArrayList(), filter);
	}

	public FilteredSortedSet(ObservableList<T> listToFilter, IFilter<T> filter) {
		m_listToFilter = listToFilter;
		m_filter = filter;
		// Within each change, removals are handled before additions, so a replaced element ends up
		// present when the filter accepts it.
		m_listToFilter.addListener(new ListChangeListener<T>() {
			@Override
			public void onChanged(Change<? extends T> change) {
				while (change.next()) {
					if (change.wasRemoved()) {
						removeAllInternal(change.getRemoved());
					}
					if (change.wasAdded()) {
						addFilteredElements(change.getAddedSubList());
					}
				}
			}
		});
		filter.addListener(this);
		// Fills the set from the elements already in the list when the object is created.
		updateFilteredElements();
	}

	protected void removeAllInternal(List<? extends T> elements) {
		m_filteredItems.removeAll(elements);
	}

	@Override
	public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		// The old and new values are ignored; any filter change triggers a full rebuild.
		updateFilteredElements();
	}

	private void updateFilteredElements() {
		m_filteredItems.clear();
		addFilteredElements(m_listToFilter);
	}

	private void addFilteredElements(List<? extends T> elements) {
		for (T t : elements) {
			if (m_filter.accept(t)) {
				m_filteredItems.add(t);
			}
		}
	}

	@Override
	public boolean add(T e) {
		return m_listToFilter.add(e);
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		return m_listToFilter.addAll(c);
	}

	@Override
	public Iterator<T> iterator() {
		return m_filteredItems.iterator();
	}

	@Override
	public int size() {
		return m_filteredItems.size();
	}

	@Override
	public boolean isEmpty() {
		return m_filteredItems.isEmpty();
	}

	@Override
	public boolean contains(Object o) {
		return m_filteredItems.contains(o);
	}

	@Override
	public Object[] toArray() {
		return m_filteredItems.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return m_filteredItems.toArray(a);
	}

	@Override
	public boolean remove(Object o) {
		return m_listToFilter.remove(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return m_filteredItems.containsAll(c);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return m_listToFilter.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return m_filteredItems.retainAll(c);
	}

	@Override
	public void clear() {
		m_listToFilter.clear();
	}

	@Override
	public int hashCode() {
		return m_filteredItems.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return m_filteredItems.equals(obj);
	}

	@Override
	public String toString() {
		return m_filteredItems.toString();
	}
}
