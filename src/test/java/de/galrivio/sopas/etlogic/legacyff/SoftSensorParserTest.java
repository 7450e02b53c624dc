/*
 * Checks that readPhysicalMapping reads the entries of an indented PhysicalMapping into a
 * name-to-value map, ignoring the whitespace text between the tags.
 */
package de.galrivio.sopas.etlogic.legacyff;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Collections;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.junit.Test;

/**
 * The soft sensor part of a project file, as an indented file holds it.
 */
public class SoftSensorParserTest {

	@Test
	public void anIndentedPhysicalMappingIsRead() throws Exception {
		String l_xml = "<IsConnectedToSoftSensor OnlineWhileSaving=\"true\">\n"
				+ "    <PhysicalMapping>\n"
				+ "        <entry Name=\"IPAddress\" Value=\"192.168.0.1\"/>\n"
				+ "    </PhysicalMapping>\n"
				+ "</IsConnectedToSoftSensor>\n";
		XMLStreamReader l_reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(l_xml));
		// nextTag moves to the root start element before the parser is handed the reader.
		l_reader.nextTag();

		assertEquals(Collections.singletonMap("IPAddress", "192.168.0.1"), SoftSensorParser.readPhysicalMapping(l_reader));
	}
}
