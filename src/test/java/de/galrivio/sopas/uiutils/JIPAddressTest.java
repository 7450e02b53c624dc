/*
 * Builds a four-cell decimal control separated by '|', sets a pipe-separated value and expects the
 * same string back from the cells.
 */
package de.galrivio.sopas.uiutils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The cell row of the Ethernet address control. */
public class JIPAddressTest {

	@Test
	public void pipeSeparatedValueFillsOneCellPerPart() {
		JIPAddress l_address = new JIPAddress(4, '|', JIPAddress.DEC_FORMAT);
		l_address.setValue("10|20|30|40");
		assertEquals("10|20|30|40", l_address.getStringValue());
	}
}
