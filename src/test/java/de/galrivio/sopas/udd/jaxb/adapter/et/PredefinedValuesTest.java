/*
 * Looks up fixed limits and defaults by element name and value class. Each expected value is
 * compared by equals, so its boxed type counts as well: SInt's minimum must be a Byte, UDInt's
 * default a Long, and Real's default a Float.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The fixed defaults and limits of each numeric element.
 */
public class PredefinedValuesTest {

	@Test
	public void eachNumericElementHasItsOwnLimits() {
		assertEquals((byte) -128, PredefinedValues.getValue("SInt", ValueClass.MIN_VALUE));
		// The plain int literals box to Integer, so UInt's maximum and Enum16's default must come
		// back as Integer.
		assertEquals(65535, PredefinedValues.getValue("UInt", ValueClass.MAX_VALUE));
		assertEquals(0L, PredefinedValues.getValue("UDInt", ValueClass.DEFAULT_VALUE));
		assertEquals(0.0f, PredefinedValues.getValue("Real", ValueClass.DEFAULT_VALUE));
		assertEquals(Double.MAX_VALUE, PredefinedValues.getValue("LReal", ValueClass.MAX_VALUE));
		assertEquals((short) -32768, PredefinedValues.getValue("IntX", ValueClass.MIN_VALUE));
		assertEquals(0, PredefinedValues.getValue("Enum16", ValueClass.DEFAULT_VALUE));
	}
}
