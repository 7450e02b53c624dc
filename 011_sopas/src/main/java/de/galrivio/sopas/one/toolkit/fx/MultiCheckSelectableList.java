/*
 * Keeps an observable list of selectable items together with live counts of selected and disabled
 * items, a size value, an any-selected flag and a two-way select-all flag. Items present at
 * construction and items added later are registered with both count bindings and get listeners on
 * their selected and label properties. Removed items are unregistered again. A change to an item's
 * selected or label value is passed on to this list's own listeners as an update at that item's
 * index. Select-all, when set by a caller, sets every non-disabled item, and it is also recomputed
 * from the counts under a guard flag.
 */
package de.galrivio.sopas.one.toolkit.fx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.javafx.collections.NonIterableChange;
import com.sun.javafx.collections.ObservableListWrapper;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.IntegerBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.util.Callback;

public class MultiCheckSelectableList<E extends ISelectable> extends ObservableListWrapper<E> {

	private final CountSelectedBinding m_countSelectedBinding = new CountSelectedBinding();
	private final ReadOnlyIntegerWrapper m_countSelectedProperty = new ReadOnlyIntegerWrapper();
	private final CountDisabledBinding m_countDisabledBinding = new CountDisabledBinding();
	private final ReadOnlyIntegerWrapper m_countDisabledProperty = new ReadOnlyIntegerWrapper();		
	private final ReadOnlyIntegerWrapper m_sizeProperty = new ReadOnlyIntegerWrapper(0);
	private final ReadOnlyBooleanWrapper m_anyElementSelectedProperty = new ReadOnlyBooleanWrapper();	
	
	/**
	 * Written by callers to select or deselect all items, and also rewritten internally whenever
	 * the selected count is recomputed.
	 */
	private final BooleanProperty m_selectAllProperty = new SimpleBooleanProperty();
	

	/**
	 * The exact listener instances are kept per item so that removeItem can detach the same
	 * objects that addItem attached.
	 */
	private final Map<ISelectable, SelectedUpdateListener> m_selectedUpdateListeners = new HashMap<ISelectable, SelectedUpdateListener>();
	private final Map<ISelectable, LabelUpdateListener> m_labelUpdateListeners = new HashMap<ISelectable, LabelUpdateListener>();
	
	/**
	 * True while select-all is being recomputed from the counts, so that the recomputed value does
	 * not flow back into the items. Example: with 3 items, 1 disabled and 2 selected, select-all
	 * is true; deselecting one gives 1 != 2, select-all turns false, and the guard stops that from
	 * deselecting the other item.
	 */
	private boolean m_computing = false;

	public MultiCheckSelectableList() {
		super(new ArrayList<E>());
		// A freshly created empty ArrayList holds nothing to register, so an empty list is passed
		// here.
		init(Collections.emptyList());
	}

	public MultiCheckSelectableList(Callback<E, Observable[]> extractor) {
		super(new ArrayList<E>(), extractor);
		init(Collections.emptyList());
	}

	public MultiCheckSelectableList(List<E> backingList) {
		super(backingList);
		init(backingList);
	}

	public MultiCheckSelectableList(List<E> backingList, Callback<E, Observable[]> extractor) {
		super(backingList, extractor);
		init(backingList);
	}

	private void init(List<E> backingList) {
		// Items already in the backing list are registered directly, because the list listener
		// attached below only reports later changes.
		for (E selectable : backingList) {
			addItem(selectable);
		}

		addListener(new Listener());

		m_countSelectedProperty.bind(m_countSelectedBinding);
		m_countDisabledProperty.bind(m_countDisabledBinding);
		m_anyElementSelectedProperty.bind(m_countSelectedProperty.greaterThan(0)); 
	

		m_selectAllProperty.addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newSelectAllValue) {
				if (!m_computing) {
					// Each pass uses the new value it was given, so select-all being recomputed
					// after every single item changes does not alter what the rest of the loop
					// sets. Disabled items keep their state.
					for (ISelectable selectable : MultiCheckSelectableList.this) {
						if (!selectable.isDisabled()) {
							selectable.setSelected(newSelectAllValue);
						}
					}
				}
			}
		});

		m_countSelectedBinding.addListener(new InvalidationListener() {
			@Override
			public void invalidated(Observable observable) {
				try {
					m_computing = true;
					// Select-all is true only when every non-disabled item is selected. Example: 5
					// items, 2 disabled and 3 selected gives 3 == 5 - 2, so true. An empty list
					// gives false because of the size check.
					m_selectAllProperty.set(m_countSelectedBinding.get() == size() - m_countDisabledBinding.get() && size() > 0);
				} finally {
					m_computing = false;
				}
			}
		});
		
		// Initially compute this state.
		m_countDisabledBinding.invalidate();
		m_countSelectedBinding.invalidate();
	}
			
	public ReadOnlyIntegerProperty selectedCountProperty() {
		return m_countSelectedProperty;
	}
	
	public int getSelectedCount() {
		return m_countSelectedProperty.get();
	}
	
	public ReadOnlyIntegerProperty disabledCountProperty() {
		return m_countDisabledProperty;
	}
	
	public int getDisabledCount() {
		return m_countDisabledProperty.get();
	}
	
	public ReadOnlyBooleanProperty anyElementSelectedProperty() {
		return m_anyElementSelectedProperty;
	}
	
	public boolean isAnyElementSelected() {
		return m_anyElementSelectedProperty.get();
	}
	
	public ReadOnlyIntegerProperty sizeProperty() {
		return m_sizeProperty;
	}

	public BooleanProperty selectAllProperty() {
		return m_selectAllProperty;
	}

	private void addItem(E selectable) {
		m_countSelectedBinding.addSelectable(selectable);
		m_countDisabledBinding.addSelectable(selectable);
		// The list has already changed when its listeners run, so size() here is the new size.
		m_sizeProperty.set(size());
		
		SelectedUpdateListener selectedUpdateListener = new SelectedUpdateListener(selectable);
		selectable.selectedProperty().addListener(selectedUpdateListener);
		m_selectedUpdateListeners.put(selectable, selectedUpdateListener);
		
		LabelUpdateListener labelUpdateListener = new LabelUpdateListener(selectable);
		selectable.labelProperty().addListener(labelUpdateListener);
		m_labelUpdateListeners.put(selectable, labelUpdateListener);
	}

	private void removeItem(E selectable) {
		m_countSelectedBinding.removeSelectable(selectable);
		m_countDisabledBinding.removeSelectable(selectable);
		m_sizeProperty.set(size());
	
		SelectedUpdateListener selectedUpdateListener = m_selectedUpdateListeners.remove(selectable);
		selectable.selectedProperty().removeListener(selectedUpdateListener);
		LabelUpdateListener labelUpdateListener = m_labelUpdateListeners.remove(selectable);
		selectable.labelProperty().removeListener(labelUpdateListener);
	}
		
	private class Listener implements ListChangeListener<E> {
		@Override
		public void onChanged(Change<? extends E> change) {
			while (change.next()) {
				// Removals run before additions, so an item that is removed and added back within
				// one sub-change ends up registered, with its map entries put back last.
				if (change.wasRemoved()) {		
					for (E selectable : change.getRemoved()) {						
						removeItem(selectable);
					}
				}

				if (change.wasAdded()) {
					for (E selectable : change.getAddedSubList()) {
						addItem(selectable);
					}
				}
			}
		}
	}

	private class CountSelectedBinding extends IntegerBinding {

		private void addSelectable(E selectable) {
			// Binding makes the item's property a dependency of this binding, so toggling it
			// invalidates the count and triggers the select-all recomputation.
			bind(selectable.selectedProperty());
			invalidate();
		}

		private void removeSelectable(E selectable) {
			unbind(selectable.selectedProperty());
			invalidate();
		}

		@Override
		protected int computeValue() {
			int selectedCount = 0;
			for (ISelectable selectable : MultiCheckSelectableList.this) {
				if (selectable.selectedProperty().get()) {
					++selectedCount;
				}
			}
			return selectedCount;
		}
	}	

	private class CountDisabledBinding extends IntegerBinding {

		private void addSelectable(E selectable) {
			bind(selectable.selectedProperty());
			invalidate();
		}

		private void removeSelectable(E selectable) {
			unbind(selectable.selectedProperty());
			invalidate();
		}

		@Override
		protected int computeValue() {
			int disabledCount = 0;
			for (ISelectable selectable : MultiCheckSelectableList.this) {
				if (selectable.isDisabled()) {
					++disabledCount;
				}
			}
			return disabledCount;
		}
	}

	private class SelectedUpdateListener implements ChangeListener<Boolean> {
		
		private final ISelectable m_selectable;
		
		private SelectedUpdateListener(ISelectable selecteable) {
			m_selectable = selecteable;
		}

		@Override
		public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
			// Passed on as a list update so that observers of the list, such as views showing the
			// rows, see that this item's state changed.
			fireChange(createChange(m_selectable));
		}
	}
	
	private class LabelUpdateListener implements ChangeListener<String> {
		
		private final ISelectable m_selectable;
		
		private LabelUpdateListener(ISelectable selecteable) {
			m_selectable = selecteable;
		}

		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			fireChange(createChange(m_selectable));
		}
	}

	/**
	 * Builds an update change at the item's current index. The overrides make it report an update
	 * only, so consumers do not treat it as an addition, removal, replacement or permutation.
	 */
	private ListChangeListener.Change<E> createChange(final ISelectable selectable) {
		@SuppressWarnings("unchecked")
		final MultiCheckSelectableList<E> list = this;
		
		
		return new NonIterableChange.SimpleUpdateChange<E>(list.indexOf(selectable), list) {
			@Override
			public boolean wasUpdated() {
				return true;
			}
			
			@Override
			public boolean wasReplaced() {
				return false;
			}
			
			@Override
			public boolean wasRemoved() {
				return false;
			}
			
			@Override
			public boolean wasPermutated() {
				return false;
			}
			
			@Override
			public boolean wasAdded() {
				return false;
			}
		};
	}
}
