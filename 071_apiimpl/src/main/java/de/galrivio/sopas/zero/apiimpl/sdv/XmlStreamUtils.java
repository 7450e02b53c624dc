package de.galrivio.sopas.zero.apiimpl.sdv;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

/**
 * utility methods for dealing with {@link XMLStreamReader}. 
 */
public class XmlStreamUtils {
    private static final Logger LOG = Logger.getLogger(XmlStreamUtils.class.getName());

    /**
     * @param reader
     * @param name
     * @return the value of the mandatory attribute name.
     * @throws XMLStreamException
     *             if mandatory attribute is missing.
     */
    public static String getRequiredAttribute(XMLStreamReader reader, String name) throws XMLStreamException {

        String l_result = null;
        for (int i = 0; i < reader.getAttributeCount(); i++) {
            if (name.equals(reader.getAttributeLocalName(i))) {
                l_result = reader.getAttributeValue(i);
            }
        }
        if (l_result == null) {
            LOG.log(Level.SEVERE, "Required attribute {0} is missing.", new Object[] {
                name
            });
            throw new XMLStreamException("Missing attribute " + name);
        }

        return l_result;
    }

    /**
     * @param event
     * @param name
     * @return the value of the mandatory attribute name.
     * @throws XMLStreamException
     *             if mandatory attribute is missing.
     */
    public static String getRequiredAttribute(XMLEvent event, String name) throws XMLStreamException {

        String l_result = null;
        if (event.isStartElement()) {
            Iterator<Attribute> l_it = event.asStartElement().getAttributes();
            while (l_it.hasNext()) {
                Attribute l_attr = l_it.next();
                if (name.equals(l_attr.getName().getLocalPart())) {
                    l_result = l_attr.getValue();
                }
            }
        }
        if (l_result == null) {
            LOG.log(Level.SEVERE, "Required attribute {0} is missing.", new Object[] {
                name
            });
            throw new XMLStreamException("Missing attribute " + name);
        }

        return l_result;
    }

    /**
     * @param parser
     * @param name
     * @param defaultValue
     * @return the value of the optional attribute or defaultValue if the attribute is missing.
     * @throws XMLStreamException
     */
    public static String getOptionalAttribute(XMLStreamReader parser, String name, String defaultValue)
        throws XMLStreamException {

        String l_result = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeLocalName(i))) {
                l_result = parser.getAttributeValue(i);
            }
        }
        if (l_result == null) {
            l_result = defaultValue;
        }
        return l_result;
    }

    /**
     * @param event
     * @param name
     * @param defaultValue
     * @return the value of the optional attribute or defaultValue if the attribute is missing.
     * @throws XMLStreamException
     */
    public static String getOptionalAttribute(XMLEvent event, String name, String defaultValue)
        throws XMLStreamException {

        String l_result = null;

        if (event.isStartElement()) {
            Iterator<Attribute> l_it = event.asStartElement().getAttributes();
            while (l_it.hasNext()) {
                Attribute l_attr = l_it.next();
                if (name.equals(l_attr.getName().getLocalPart())) {
                    l_result = l_attr.getValue();
                }
            }
        }
        if (l_result == null) {
            l_result = defaultValue;
        }
        return l_result;
    }

    /**
     * @param parser
     * @param name
     * @param defaultValue
     * @return the long of the optional attribute or defaultValue if the attribute is missing.
     * @throws XMLStreamException
     */
    public static long getOptionalLongAttribute(XMLStreamReader parser, String name, long defaultValue)
        throws XMLStreamException {

        String l_attrValue = getOptionalAttribute(parser, name, null);
        if (l_attrValue != null) {
            try {
                return Long.parseLong(l_attrValue);
            } catch (NumberFormatException e) {
                LOG.log(Level.SEVERE, "'" + l_attrValue + "' is not a number.");
                throw new XMLStreamException("'" + l_attrValue + "' is not a number.", e);
            }
        } else {

            return defaultValue;
        }
    }
}
