/*
 * Adds two Selectable items to a SelectableObservableList and checks how the selection of single
 * items and the list's selectAll property update each other.
 */
package de.galrivio.sopas.one.toolkit.fx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javafx.application.Platform;

import org.junit.BeforeClass;
import org.junit.Test;

public class SelectableObservableListTest {

	@BeforeClass
	public static void startToolkit() {
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
			// started by another test
		}
	}

	@Test
	public void deselectingOneOfAllSelectedItemsKeepsItDeselected() {
		SelectableObservableList<Selectable> l_list = new SelectableObservableList<>();
		Selectable l_first = new Selectable() { };
		Selectable l_second = new Selectable() { };
		l_list.add(l_first);
		l_list.add(l_second);
		l_first.setSelected(true);
		l_second.setSelected(true);
		// Once every item is selected, selectAll becomes true.
		assertTrue(l_list.selectAllProperty().get());

		// Deselecting one item while selectAll is true must leave that item deselected and the
		// other one still selected.
		l_first.setSelected(false);
		assertFalse(l_first.isSelected());
		assertTrue(l_second.isSelected());

		l_first.setSelected(true);
		// Setting selectAll to false deselects every item, including one that was selected again
		// just before.
		l_list.selectAllProperty().set(false);
		assertFalse(l_first.isSelected() || l_second.isSelected());
	}
}
