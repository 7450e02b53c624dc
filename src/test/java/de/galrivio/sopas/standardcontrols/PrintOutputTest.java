/*
 * Runs DAControlPrintProcessor on two standard controls whose private fields are set by
 * reflection. A StaticText must give its text in one fo:block inside an FO-Contrib element in the
 * XSL-FO namespace. An ImageControl must give an fo:external-graphic whose src names a file that
 * exists, so the image is written out before the FO text is returned.
 */
package de.galrivio.sopas.standardcontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.device.integration.print.DAControlPrintProcessor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The print output of the standard controls (PrintUtil's FO templates) as the device page's print takes it: the text
 * in an FO block, the image's placeholder replaced by the saved image.
 */
public class PrintOutputTest {

	/**
	 * getDeclaredField looks only at the runtime class itself, so the field must be declared there
	 * and not in a superclass.
	 */
	private static void set(Object control, String field, Object value) throws Exception {
		Field l_field = control.getClass().getDeclaredField(field);
		l_field.setAccessible(true);
		l_field.set(control, value);
	}

	@Test
	public void textAndImageBecomeFoContributions() throws Exception {
		StaticText l_text = new StaticText();
		set(l_text, "m_text", "Scan frequency 25 Hz");
		// The whole FO string is compared exactly, so any added whitespace or attribute breaks the
		// test.
		assertEquals("<FO-Contrib xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><fo:block>Scan frequency 25 Hz</fo:block></FO-Contrib>",
				new DAControlPrintProcessor().process(l_text));

		ImageControl l_image = new ImageControl();
		set(l_image, "m_image", new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB));
		// The pattern takes the src value up to the next double quote.
		Matcher l_src = Pattern.compile("<fo:external-graphic src=\"([^\"]+)\"").matcher(new DAControlPrintProcessor().process(l_image));
		assertTrue(l_src.find());
		// The src value is the assertion message, so a failure shows the path that is missing.
		assertTrue(l_src.group(1), new File(l_src.group(1)).isFile());
	}
}
