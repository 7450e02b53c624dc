/*
 * Keeps selectable items in an inner observable list, plus a list of the currently selected items
 * and a select-all flag kept in step with it. Writes through this list go to the inner list. The
 * inner list's listener attaches one change listener to each added item's selected and label
 * properties and detaches it on removal. Those item listeners keep the selected list current and
 * report the item as updated to this list's own listeners.
 */
package de.galrivio.sopas.one.toolkit.fx;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ModifiableObservableListBase;
import javafx.collections.ObservableList;

public class SelectableObservableList<T extends ISelectable> extends ModifiableObservableListBase<T> {
	private final ObservableList<T> m_list;
	private final ObservableList<T> m_selectedList;
	private final ReadOnlyListWrapper<T> m_selectedListProperty;
	private final BooleanProperty m_selectAllProperty;
	/**
	 * Holds the listener attached to each item, so that handleRemoved can detach that same
	 * instance.
	 */
	private final Map<T, ChangeListener<Object>> m_selectableListener;

	public SelectableObservableList() {
		this.m_list = FXCollections.observableArrayList();
		this.m_selectedList = FXCollections.observableArrayList();
		this.m_selectedListProperty = new ReadOnlyListWrapper<>(this.m_selectedList);
		this.m_selectAllProperty = new SimpleBooleanProperty();
		this.m_selectableListener = new HashMap<>();

		this.m_list.addListener((ListChangeListener.Change<? extends T> c) -> {
			listChanged(c);
		});
		this.m_selectedList.addListener((ListChangeListener) c -> {
			// Example: with 3 items, selecting the last unselected one brings the selected list to
			// 3 and sets the flag true. Deselecting one then drops the list to 2 and sets the flag
			// false.
			this.m_selectAllProperty.set(this.m_selectedList.size() == this.m_list.size());
		});
		this.m_selectAllProperty.addListener((InvalidationListener) c -> {
			// Setting the flag true selects every item. Setting it false clears the items only
			// while all are still selected. When a single item is deselected and the flag falls to
			// false with 2 of 3 still selected, the other two stay selected.
			if (this.m_selectAllProperty.get()) {
				this.m_list.forEach(t -> t.setSelected(true));
			} else if (this.m_selectedList.size() == this.m_list.size()) {
				this.m_list.forEach(t -> t.setSelected(false));
			}
		});
	}

	public ReadOnlyListProperty<T> selectedListProperty() {
		return this.m_selectedListProperty.getReadOnlyProperty();
	}

	private void listChanged(final ListChangeListener.Change<? extends T> c) {
		// A replacement reports added and removed items in the same sub-change; here the added
		// items are handled first.
		while (c.next()) {
			if (c.wasAdded()) {
				c.getAddedSubList().forEach(selectable -> handleAdded(selectable));
			}
			if (c.wasRemoved()) {
				c.getRemoved().forEach(selectable -> handleRemoved(selectable));
			}
		}
	}

	private void handleRemoved(final T selectable) {
		this.m_selectedList.remove(selectable);
		ChangeListener<Object> l_listener = this.m_selectableListener.remove(selectable);
		selectable.selectedProperty().removeListener(l_listener);
		selectable.labelProperty().removeListener(l_listener);
	}

	private void handleAdded(final T selectable) {
		ChangeListener<Object> l_listener = new ChangeListener<Object>() {
			@Override
			public void changed(final ObservableValue<? extends Object> observable, final Object oldValue, final Object newValue) {
				// Label changes skip this branch and only trigger the update report below.
				if (observable == selectable.selectedProperty()) {
					if ((boolean) newValue) {
						SelectableObservableList.this.m_selectedList.add(selectable);
					} else {
						SelectableObservableList.this.m_selectedList.remove(selectable);
					}
				}

				// Report the changed element as updated to the list's listeners.
				beginChange();
				// indexOf gives the first position of the item in the inner list, so the update
				// names that index.
				nextUpdate(SelectableObservableList.this.m_list.indexOf(selectable));
				endChange();
			}
		};

		this.m_selectableListener.put(selectable, l_listener);
		selectable.selectedProperty().addListener(l_listener);
		selectable.labelProperty().addListener(l_listener);

		// An item that arrives already selected is recorded here, because its listener sees only
		// later changes.
		if (selectable.isSelected()) {
			this.m_selectedList.add(selectable);
		}
	}

	public BooleanProperty selectAllProperty() {
		return this.m_selectAllProperty;
	}

	@Override
	protected void doAdd(final int index, final T element) {
		this.m_list.add(index, element);
	}

	@Override
	protected T doSet(final int index, final T element) {
		return this.m_list.set(index, element);
	}

	@Override
	protected T doRemove(final int index) {
		return this.m_list.remove(index);
	}

	@Override
	public T get(final int index) {
		return this.m_list.get(index);
	}

	@Override
	public int size() {
		return this.m_list.size();
	}
}
