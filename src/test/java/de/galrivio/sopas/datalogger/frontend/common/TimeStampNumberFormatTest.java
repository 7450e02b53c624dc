/*
 * Checks that parse throws ParseException for a time text with letters in its middle field.
 */
package de.galrivio.sopas.datalogger.frontend.common;

import java.text.ParseException;

import org.junit.Test;

public class TimeStampNumberFormatTest {

	@Test(expected = ParseException.class)
	public void textThatIsNotATimeFailsTheParse() throws Exception {
		new TimeStampNumberFormat().parse("1:ab:00");
	}
}
