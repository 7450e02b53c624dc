/*
 * Checks that after setAll replaces the contents of the backing list, a FilteredSortedSet with an
 * accept-all filter holds exactly the new elements. It keeps "b", which is in both lists, adds "c"
 * and drops "a".
 */
package de.galrivio.sopas.etlogic.view.catalog.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class FilteredSortedSetTest {

	@Test
	public void replacingTheBackingListKeepsElementsThatAreStillThere() {
		ObservableList<String> l_backing = FXCollections.observableArrayList("a", "b");
		FilteredSortedSet<String> l_set = new FilteredSortedSet<>(l_backing, new IFilter<String>() {
			@Override
			public Boolean accept(String t) {
				return true;
			}

			@Override
			public void addListener(ChangeListener<String> listener) {
			}
		});

		// setAll reports "a","b" as removed and "b","c" as added, so "b" has to survive its own
		// removal.
		l_backing.setAll("b", "c");

		assertEquals(Arrays.asList("b", "c"), Arrays.asList(l_set.toArray()));
	}
}
