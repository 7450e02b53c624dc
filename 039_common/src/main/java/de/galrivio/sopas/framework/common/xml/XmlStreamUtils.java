package de.galrivio.sopas.framework.common.xml;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

/**
 * <p>
 * This class contains utility methods that are used to ease the xml reading
 * process with the StAX stream and event readers.
 * </p>
 * 
 */
public class XmlStreamUtils {
		/**
	 * The logger for this class.
	 */
	private static final Logger LOG = Logger.getLogger(XmlStreamUtils.class.getName());

	/**
	 * Get the attribute with the given name from the parser, if the attribute does
	 * not exist, throw an exception, since this is a required attribute.
	 * 
	 * @param name
	 *            the name of the attribute to read
	 */
	public static String getRequiredAttribute(XMLStreamReader reader, String name) throws XMLStreamException {
		String l_result = null;
		// Matched by local name only, so a prefixed attribute counts too. The loop does not stop,
		// so with duplicates the last one wins.
		for(int i = 0; i < reader.getAttributeCount(); i++)
		{
			if (name.equals(reader.getAttributeLocalName(i))) {
				l_result = reader.getAttributeValue(i);
			}
		}
		// An empty value counts as present; only absence throws.
		if (l_result == null) {
			
			LOG.log(Level.SEVERE, 
					"Required attribute {0} is missing.", 
					new Object[] {name});
			
			throw new XMLStreamException("Missing attribute " + name);
		}
		return l_result;
	}

	/**
	 * Get the attribute with the given name from the event, if the attribute does
	 * not exist, throw an exception, since this is a required attribute.
	 * 
	 * @param name
	 *            the name of the attribute to read
	 */
	public static String getRequiredAttribute(XMLEvent event, String name) throws XMLStreamException {
		String l_result = null;
		// Any event that is not a start element has no attributes here, so it always throws.
		if(event.isStartElement())
		{
			Iterator<Attribute> l_it = event.asStartElement().getAttributes();
			while(l_it.hasNext())
			{
				Attribute l_attr = l_it.next();
				// Local name only, and the last match wins, as in the reader variant.
				if (name.equals(l_attr.getName().getLocalPart())) {
					l_result = l_attr.getValue();
				}
			}
		}
		if (l_result == null) {
			
			LOG.log(Level.SEVERE, 
					"Required attribute {0} is missing.", 
					new Object[] {name});
			
			throw new XMLStreamException("Missing attribute " + name);
		}
		return l_result;
	}

	/**
	 * Get the attribute with the given name from the parser, if the attribute does
	 * not exist either return the default value, or <code>null</code> if no default
	 * value was given.
	 * 
	 * @param name
	 *            the name of the attribute to read
	 * @param defaultValue
	 *            a default value, used if the attribute does not exist.
	 */
	public static String getOptionalAttribute(XMLStreamReader parser, String name, String defaultValue) throws XMLStreamException {
		String l_result = null;
		// Same matching as getRequiredAttribute. With a null default, absence reaches the caller
		// as null.
		for(int i = 0; i < parser.getAttributeCount(); i++)
		{
			if (name.equals(parser.getAttributeLocalName(i))) {
				l_result = parser.getAttributeValue(i);
			}
		}
		if (l_result == null) {
			// attribute is not in the xml file
			l_result = defaultValue;

		}
		return l_result;
	}

	/**
	 * Get the attribute with the given name from the event, if the attribute does
	 * not exist either return the default value, or <code>null</code> if no default
	 * value was given.
	 * 
	 * @param name
	 *            the name of the attribute to read
	 * @param defaultValue
	 *            a default value, used if the attribute does not exist.
	 */
	public static String getOptionalAttribute(XMLEvent event, String name, String defaultValue) throws XMLStreamException {
		String l_result = null;
		// An event that is not a start element always yields the default.
		if(event.isStartElement())
		{
			Iterator<Attribute> l_it = event.asStartElement().getAttributes();
			while(l_it.hasNext())
			{
				Attribute l_attr = l_it.next();
				if (name.equals(l_attr.getName().getLocalPart())) {
					l_result = l_attr.getValue();
				}
			}
		}
		if (l_result == null) {
			// attribute is not in the xml file
			l_result = defaultValue;

		}
		return l_result;
	}

	/**
	 * Get the attribute with the given name from the parser as a long value. If the
	 * attribute does not exist, return the default value.
	 * 
	 * @param parser
	 *            the parser
	 * @param name
	 *            the name of the attribute to read
	 * @param defaultValue
	 *            a default value to return if the attribute does not exist
	 * @return the long value of the attribute with the attribute name
	 */
	public static long getOptionalLongAttribute(XMLStreamReader parser, String name, long defaultValue) throws XMLStreamException {
		// A null default lets absence be told apart from a present value.
		final String attrValue = XmlStreamUtils.getOptionalAttribute(parser, name, null);
		// A present value that is not a decimal long is logged and thrown, never replaced by the
		// default.
		if (attrValue != null) {
			// attribute is in the xml file -> parse to long
			try {
				return Long.parseLong(attrValue);
			} catch (final NumberFormatException e) {
				LOG.log(Level.SEVERE, (new StringBuilder("'").append(attrValue).append("' is not a number.")).toString());
				
				throw new XMLStreamException((new StringBuilder("'").append(attrValue).append("' is not a number.")).toString(), e);
			}
		} else {
			// attribute is not in the xml
			return defaultValue;
		}
	}

}
