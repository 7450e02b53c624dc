/*
 * Checks how two system properties turn their string form into values. A valid string is
 * converted. A string the converter or validator refuses yields the default, with the cause kept
 * in getConversionError. clear runs after each test, because system properties are JVM-wide and
 * would otherwise leak into the next test.
 */
package de.galrivio.sopas.et.systemproperties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.et.systemproperties.validator.ValidationException;

import org.junit.After;
import org.junit.Test;

public class ETSystemPropertiesTest {

	@After
	public void clear() {
		ETSystemProperties.ETONAIR_REMOTEDEBUGGING_PORT.clear();
		ETSystemProperties.ETONAIR_WEBSERVER_PORTRANGE.clear();
	}

	@Test
	public void portPropertyGivesConvertedValueAndRejectsBadOnes() {
		SystemProperty<Integer> l_port = ETSystemProperties.ETONAIR_REMOTEDEBUGGING_PORT;
		System.setProperty(l_port.getKey(), "9333");
		assertEquals(Integer.valueOf(9333), l_port.getValue());
		assertFalse(l_port.getConversionError().isPresent());

		// out of the port range: the validator refuses it and the default is used
		System.setProperty(l_port.getKey(), "70000");
		// 70000 is above 65535, the largest TCP port, so the default 9222 comes back.
		assertEquals(Integer.valueOf(9222), l_port.getValue());
		assertTrue(l_port.getConversionError().get() instanceof ValidationException);

		// not a number: the converter refuses it
		System.setProperty(l_port.getKey(), "x9333");
		assertEquals(Integer.valueOf(9222), l_port.getValue());
		// A parse failure is reported as NumberFormatException, while a failed range check gives
		// ValidationException.
		assertTrue(l_port.getConversionError().get() instanceof NumberFormatException);
	}

	@Test
	public void portRangePropertyRejectsReservedPorts() {
		SystemProperty<Integer[]> l_range = ETSystemProperties.ETONAIR_WEBSERVER_PORTRANGE;
		// setValue also writes the system property, in the bracketed, semicolon-separated form
		// checked on the next line.
		l_range.setValue(new Integer[] {50100, 50200});
		assertEquals("[50100;50200]", System.getProperty(l_range.getKey()));
		assertArrayEquals(new Integer[] {50100, 50200}, l_range.getValue());

		System.setProperty(l_range.getKey(), "[80;90]");
		// Ports 80 and 90 are refused, so the whole range falls back to its default of 50000 to
		// 52000 rather than being partly kept.
		assertArrayEquals(new Integer[] {50_000, 52_000}, l_range.getValue());
		assertTrue(l_range.getConversionError().get() instanceof ValidationException);
	}
}
