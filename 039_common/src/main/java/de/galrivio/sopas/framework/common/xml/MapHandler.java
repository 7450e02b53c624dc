package de.galrivio.sopas.framework.common.xml;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An event handler to handle maps.
 * 
 * <p>
 * Expects a list of following tags or tag combinations: &lt;tagName
 * something=... /&gt; &lt;MapElement Name="key1" Value="value1" /&gt; &lt;MapElement Name="key2" Value="value2" /&gt;
 * &lt;/tagName &gt;
 * 
 * 
 */
public class MapHandler extends XmlPullTagHandler {
	/**
	 * One handler for the whole tag, so entries gather in its map until flush.
	 */
	private final ListElementHandler m_listElementHandler = new ListElementHandler();

	/**
	 * Public constructor.
	 * 
	 * @param tagName
	 *            The tag grouping the list of {@code <MapElement>}s.
	 */
	public MapHandler(String tagName) {
		super(tagName);
	}

	/**
	 * @see de.galrivio.sopas.framework.common.xml.XmlPullTagHandler#setupHandlers()
	 */
	@Override
	protected List<ListElementHandler> setupHandlers() {
		return Collections.singletonList(m_listElementHandler);
	}

	/**
	 * @return the Map
	 */
	public Map<String, String> getTheMap() {
		// The view wraps the map current at call time, so a later flush does not empty a view
		// already handed out.
		return Collections.unmodifiableMap(m_listElementHandler.getTheMap());
	}

	private static class ListElementHandler implements IXmlPullEventHandler {
		private static final String ATTR_NAME = "Name";
		private static final String ATTR_VALUE = "Value";
		/**
		 * Lets canHandleEvent also accept all-lower-case attribute names.
		 */
		private static final String ATTR_NAME_LOWER = ATTR_NAME.toLowerCase();
		private static final String ATTR_VALUE_LOWER = ATTR_VALUE.toLowerCase();
		private static final Logger LOG = Logger.getLogger(ListElementHandler.class.getName());

		private Map<String, String> m_theMap;

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler#canHandleEvent
		 * (org.xmlpull.v1.XmlPullParser)
		 */
		public boolean canHandleEvent(XmlPullParser p) throws XmlPullParserException {
			// The tag name is not checked, and both attributes must use the same spelling:
			// "Name"/"Value" or "name"/"value".
			return (XmlPullParser.START_TAG == p.getEventType())
					&& ((XmlPullUtils.hasAttribute(p, ATTR_NAME) && XmlPullUtils.hasAttribute(p, ATTR_VALUE)) || (XmlPullUtils
							.hasAttribute(p, ATTR_NAME_LOWER) && XmlPullUtils.hasAttribute(p, ATTR_VALUE_LOWER)));
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler#handleEvent
		 * (org.xmlpull.v1.XmlPullParser)
		 */
		public Object handleEvent(XmlPullParser p) throws XmlPullParserException {
			String l_name = null, l_value = null;
			String l_attribute;
			// get required attributes
			int l_numAttr = p.getAttributeCount();
			for (int i = 0; i < l_numAttr; i++) // simply search all attributes
			// for the required ones.
			{
				l_attribute = p.getAttributeName(i);
				// Any case is accepted here; if an attribute occurs in two spellings, the later
				// one wins.
				if (ATTR_NAME.equalsIgnoreCase(l_attribute)) {
					l_name = p.getAttributeValue(i);
				} else if (ATTR_VALUE.equalsIgnoreCase(l_attribute)) {
					l_value = p.getAttributeValue(i);
				}
			}
			if (null == l_name) {
				LOG.log(Level.SEVERE, "Required attribute {0} is missing. {1}", new Object[] { ATTR_NAME,
						p.getPositionDescription() });
				throw new XmlPullParserException("Missing attribute " + ATTR_NAME);
			}
			if (null == l_value) {
				LOG.log(Level.SEVERE, "Required attribute {0} is missing. {1}", new Object[] { ATTR_VALUE,
						p.getPositionDescription() });
				throw new XmlPullParserException("Missing attribute " + ATTR_VALUE);
			}
			// Created lazily, and reset to null by flush.
			if (null == m_theMap) {
				// A TreeMap keeps keys sorted, not in document order.
				m_theMap = new TreeMap<String, String>();
			}
			// A repeated key replaces the earlier value; only a warning is logged.
			Object l_redefined = m_theMap.put(l_name, l_value);
			if (null != l_redefined) { // redefinition of the key
				LOG
						.log(Level.WARNING, "Redefinition of Map element {0}. {1}", new Object[] { l_name,
								p.getPositionDescription() });
			}
			// All data goes into the map, so the consumer gets nothing back.
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler#flush()
		 */
		public void flush() {
			m_theMap = null;
		}

		/**
		 * @return the theMap
		 */
		public Map<String, String> getTheMap() {
			if (null == m_theMap) {
				// Before the first entry, or after flush, an empty map is returned.
				return Collections.emptyMap();
			}
			return m_theMap;
		}

	}
}
