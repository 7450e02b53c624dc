package de.galrivio.sopas.framework.common.xml;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handle simple tag+attribute combinations.
 * 
 */
public class SimpleAttributeHandler implements IXmlPullEventHandler {
	private static final Logger LOG = Logger.getLogger(SimpleAttributeHandler.class.getName());
	private final String m_tagName;
	private final String m_attributeName;
	/**
	 * Null until a matching tag is handled; flush resets it.
	 */
	private String m_attributeValue;

	/**
	 * Public constructor.
	 * 
	 * @param tagName
	 *            The tag name to handle
	 * @param attributeName
	 *            The attribute to read the value from.
	 */
	public SimpleAttributeHandler(String tagName, String attributeName) {
		m_tagName = tagName;
		m_attributeName = attributeName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler#canHandleEvent
	 * (org.xmlpull.v1.XmlPullParser)
	 */
	public boolean canHandleEvent(XmlPullParser p) throws XmlPullParserException {
		return XmlPullUtils.matches(p, XmlPullParser.START_TAG, m_tagName)
				&& XmlPullUtils.hasAttribute(p, m_attributeName);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler#handleEvent(
	 * org.xmlpull.v1.XmlPullParser)
	 */
	public Object handleEvent(XmlPullParser p) throws XmlPullParserException {
		// A second matching tag before flush is rejected, so the first value is never overwritten.
		if (null != m_attributeValue) {
			LOG.log(Level.SEVERE, "Expected only one {0} Tag. {1}",
					new Object[] { m_tagName, p.getPositionDescription() });
			throw new XmlPullParserException("Expected only one " + m_tagName + " Tag.");
		}
		// canHandleEvent has already checked that the attribute is present.
		m_attributeValue = XmlPullUtils.getRequiredAttribute(p, m_attributeName);
		return m_attributeValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler#flush()
	 */
	public void flush() {
		// Needed before the same handler can accept another matching tag.
		m_attributeValue = null;

	}

	/**
	 * @return the tagName
	 */
	public String getTagName() {
		return m_tagName;
	}

	/**
	 * @return the attributeName
	 */
	public String getAttributeName() {
		return m_attributeName;
	}

	/**
	 * @return the attributeValue
	 */
	public String getAttributeValue() {
		return m_attributeValue;
	}

}
