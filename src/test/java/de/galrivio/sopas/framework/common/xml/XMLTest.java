/*
 * Checks that XML.createSimpleHashMapFromXMLString maps each entry's Name attribute to its Value
 * attribute, and that text which is not XML yields an empty map.
 */
package de.galrivio.sopas.framework.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/** Maps read from the simple entry form of XML. */
public class XMLTest {

    @Test
    public void readsEntriesOfASimpleXmlString() {
        Map<String, String> l_map = XML.createSimpleHashMapFromXMLString(
            "<Info><entry Name=\"PicName\" Value=\"P1\"/></Info>");

        assertEquals("P1", l_map.get("PicName"));
    }

    @Test
    public void textThatIsNoXmlGivesAnEmptyMap() {
        assertTrue(XML.createSimpleHashMapFromXMLString("PicName=P1").isEmpty());
    }
}
