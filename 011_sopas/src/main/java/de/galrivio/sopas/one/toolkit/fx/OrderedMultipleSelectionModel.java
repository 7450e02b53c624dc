package de.galrivio.sopas.one.toolkit.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.SelectionMode;

/**
 * A selection model where the order of the currently selected items correlates with the insertion order.
 * 
 * @param <T> Type of the underlying items.
 */
public class OrderedMultipleSelectionModel<T> extends MultipleSelectionModel<T> {

	/** Backing list. */
	private final ObservableList<T> m_backingList;
	/** Current selection = observed */	
	private final ObservableList<T> m_selectedItems = FXCollections.observableArrayList();
	/** Read-only version of the selected items */	
	private final ObservableList<T> m_selectedItemsReadOnly = FXCollections.unmodifiableObservableList(m_selectedItems);
	/** Current selection indices = observed */	
	private final ObservableList<Integer> m_selectedIndices = FXCollections.observableArrayList();
	/** Read-only version of the selected indices */	
	private final ObservableList<Integer> m_selectedIndicesReadOnly = FXCollections.unmodifiableObservableList(m_selectedIndices);
	
	/**
	 * Held in a field because the backing list only keeps a weak reference. Without this field the
	 * listener could be collected and the selection would stop clearing.
	 */
	private final ListChangeListener<T> m_backingListChangedListener;
	
	/**
	 * Creates a new ordered multiple selection model, where the order refers to the insertion order.
	 * 
	 * @param backing		Backing list.
	 */
	public OrderedMultipleSelectionModel(ObservableList<T> backing) {
		m_backingList = backing;
		setSelectionMode(SelectionMode.MULTIPLE);
		
		// Any change to the backing list clears the selection, so stored indices never point at
		// moved or removed items.
		m_backingListChangedListener = this::updateSelection;
		m_backingList.addListener(new WeakListChangeListener<>(m_backingListChangedListener));
	}
		
	/**
	 * Clears the selection, if the underlying list changes.
	 */
	private void updateSelection(ListChangeListener.Change<? extends T> change) {
		clearSelection();
	}
	
	@Override
	public ObservableList<Integer> getSelectedIndices() {
		return m_selectedIndicesReadOnly;
	}
	
	@Override
	public ObservableList<T> getSelectedItems() {
		return m_selectedItemsReadOnly;
	}
	
	@Override
	public void selectIndices(int index, int... indices) {
		select(index);
		for (int i = 0; i < indices.length; ++i) {
			select(indices[i]);
		}
	}

	@Override
	public void selectAll() {
		// Replaces the selection order with the backing list order, indices 0 to size minus 1.
		List<Integer> indices = new ArrayList<>(m_backingList.size());
		for (int i = 0; i < m_backingList.size(); ++i) {
			indices.add(i);
		}
		
		m_selectedIndices.setAll(indices);
		m_selectedItems.setAll(m_backingList);
	}

	@Override
	public void selectFirst() {
		if (!m_backingList.isEmpty() && !m_selectedIndices.contains(0)) {
			clearAndSelect(0);
		}
	}

	@Override
	public void selectLast() {
		if (!m_backingList.isEmpty() && !m_selectedIndices.contains(m_backingList.size() - 1)) {
			clearAndSelect(m_backingList.size() - 1);
		}
	}

	@Override
	public void clearAndSelect(int index) {
		clearSelection();
		select(index);
	}

	/**
	 * Out-of-range indices, including -1, and already selected indices are ignored. Indices and
	 * items are appended together, so position k in both lists refers to the same selection.
	 */
	@Override
	public void select(int index) {
		if (index < 0 || index >= m_backingList.size() 
				|| m_selectedIndices.contains(index)) {
			return;
		} else if (m_selectedItems.add(m_backingList.get(index))) {
			m_selectedIndices.add(index);
		}	
	}

	@Override
	public void select(T obj) {
		// An object not in the backing list yields -1 and selects nothing.
		select(m_backingList.indexOf(obj));
	}

	@Override
	public void clearSelection(int index) {
		// The position in the index list is also the position in the item list, so both are
		// removed at the same position.
		int pos = m_selectedIndices.indexOf(index);
		if (pos != -1) {
			m_selectedIndices.remove(pos);
			m_selectedItems.remove(pos);
		}
	}

	@Override
	public void clearSelection() {
		m_selectedIndices.clear();
		m_selectedItems.clear();
	}

	@Override
	public boolean isSelected(int index) {
		return m_selectedIndices.contains(index);
	}

	@Override
	public boolean isEmpty() {
		return m_selectedIndices.isEmpty();
	}

	@Override
	public void selectPrevious() {

	}

	@Override
	public void selectNext() {
	
	}
}
