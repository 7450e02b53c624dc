package de.galrivio.sopas.one.toolkit.fx;

import javafx.collections.ListChangeListener;

/**
 * An adapter between a {@link ListChangeListener} and callback-methods
 * added() and removed().
 * 
 * @param <E>
 *            Type of the list.
 */
public abstract class ListChangeListenerAdapter<E> implements ListChangeListener<E> {

	/**
	 * Both loops run per sub-change, additions first, so a replacing change calls added() for the
	 * new items before removed() for the old ones.
	 */
	@Override
	public final void onChanged(Change<? extends E> change) {
		// A change can hold several sub-changes; next() must be called before each one is read.
		while (change.next()) {
			if (change.wasAdded()) {
				for (E addedItem : change.getAddedSubList()) {
					added(addedItem);
				}
			}
			if (change.wasRemoved()) {
				for (E removedItem : change.getRemoved()) {
					removed(removedItem);
				}
			}
		}
	}

	/**
	 * Will be called, if an item was added to the list.
	 * 
	 * @param added
	 *            Added item.
	 */
	protected void added(E added) {
		
	}
	


	/**
	 * Will be called, if an item was removed from the list.
	 * 
	 * @param removed
	 *            Removed item.
	 */
	protected void removed(E removed) {
		
	}
}
