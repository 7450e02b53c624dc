/*
 * Tests BitsetHelper on a 32-bit field at offset 0, read and written with false as the last
 * argument.
 */
package de.galrivio.sopas.framework.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Unsigned bit fields of width 32 keep their full value range.
 */
public class BitsetHelperTest {

	@Test
	public void readsUnsigned32BitFieldWithTopBitSet() {
		byte[] l_value = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		// All 32 bits set must come back as 4294967295, not as -1 sign-extended into the long.
		assertEquals(0xFFFFFFFFL, BitsetHelper.getLong(l_value, 0, 32, false));
	}

	@Test
	public void writesValueIntoUnsigned32BitField() {
		byte[] l_value = new byte[4];
		BitsetHelper.setLong(l_value, 0, 32, 5, false);
		// Value 5 ends up in the first byte, so the expected layout puts the lowest byte first.
		assertArrayEquals(new byte[] { 5, 0, 0, 0 }, l_value);
	}
}
