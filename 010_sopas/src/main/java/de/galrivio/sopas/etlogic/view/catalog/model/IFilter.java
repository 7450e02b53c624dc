/*
 * A predicate over values that also takes String change listeners.
 */
package de.galrivio.sopas.etlogic.view.catalog.model;

import javafx.beans.value.ChangeListener;

public interface IFilter<T> {
	Boolean accept(T t);

	void addListener(ChangeListener<String> listener);
}
