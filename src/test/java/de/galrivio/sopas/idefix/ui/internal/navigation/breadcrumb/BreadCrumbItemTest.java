/*
 * Checks that reordering a bread crumb item's children with setAll, using the same children,
 * leaves the delegate's children in the new order with each child present once.
 */
package de.galrivio.sopas.idefix.ui.internal.navigation.breadcrumb;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.idefix.ui.api.functionalinterfaces.IDFXPanelSupplier;

import java.util.Arrays;

import org.junit.Test;

/** The children of a bread crumb item mirrored into its navigation bar item. */
public class BreadCrumbItemTest {

	private static BreadCrumbItem item(String label) {
		// Builds an item with the given label, a panel supplier that returns null and a null last
		// argument; the test only looks at children.
		return new BreadCrumbItem(label, (IDFXPanelSupplier) () -> null, null);
	}

	@Test
	public void setAllWithKeptChildrenMirrorsEachChildOnceInNewOrder() {
		BreadCrumbItem l_parent = item("parent");
		BreadCrumbItem l_a = item("a");
		BreadCrumbItem l_b = item("b");
		l_parent.getChildren().addAll(l_a, l_b);

		// The children stay the same and only their order changes. For example, a, b must become
		// b, a in the delegate, not a, b, b, a.
		l_parent.getChildren().setAll(l_b, l_a);

		assertEquals(Arrays.asList(l_b.getDelegate(), l_a.getDelegate()), l_parent.getDelegate().getChildren());
	}
}
