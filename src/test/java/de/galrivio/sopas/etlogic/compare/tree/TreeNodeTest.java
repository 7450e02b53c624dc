/*
 * Checks that findRootValueNodes on a new, childless tree node returns an empty result instead of
 * failing.
 */
package de.galrivio.sopas.etlogic.compare.tree;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The compare tree when no variable of the devices could be read.
 */
public class TreeNodeTest {

	@Test
	public void anEmptyCompareTreeHasNoValueNodes() {
		assertTrue(new TreeNode().findRootValueNodes().isEmpty());
	}
}
