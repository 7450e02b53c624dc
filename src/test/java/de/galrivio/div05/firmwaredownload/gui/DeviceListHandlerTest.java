/*
 * Parses the same info XML twice, once with a DeviceNameHandler and once with a
 * DeviceDescriptionHandler. It checks that both lists hold one entry per Device, in document
 * order.
 */
package de.galrivio.div05.firmwaredownload.gui;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The device list of a firmware package's info XML as ReadDeviceNames and ReadDeviceDescriptions
 * read it: names and descriptions pair by index, also where the parser hands a text on in pieces
 * (here at an entity).
 */
public class DeviceListHandlerTest {

	/**
	 * Both texts of the first device contain &amp;, where a SAX parser may split the characters
	 * callbacks, so each handler has to join the pieces into one entry.
	 */
	private static final String INFO = "<Package><Header>"
			+ "<Device><DEVICE_TYPE>LMS&amp;1</DEVICE_TYPE><Name>Laser &amp; scanner</Name></Device>"
			+ "<Device><DEVICE_TYPE>TDC</DEVICE_TYPE><Name>Gateway</Name></Device>"
			+ "</Header></Package>";

	private static void parse(DefaultHandler handler) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(INFO)), handler);
	}

	@Test
	public void namesAndDescriptionsPairByIndex() throws Exception {
		ArrayList names = new ArrayList();
		ArrayList descriptions = new ArrayList();
		parse(new DeviceNameHandler(names));
		parse(new DeviceDescriptionHandler(descriptions));

		// The entity comes back as a plain & inside a single list entry.
		assertEquals(Arrays.asList("LMS&1", "TDC"), names);
		assertEquals(Arrays.asList("Laser & scanner", "Gateway"), descriptions);
	}
}
