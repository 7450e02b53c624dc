/*
 * Collects the self-closing Prop elements inside a Properties element into a map from Ident to
 * Value. The outer class hands its one nested handler to the tag-handling superclass and exposes
 * that handler's map. The nested handler records each pair and throws on a repeated Ident. The map
 * is created on the first property and dropped by flush, so results must be read after parsing and
 * before the next flush.
 */
package de.galrivio.sopas.framework.common.repository.xml;

import de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullTagHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles <Properties .. /> tag.
 */
public final class PropertiesHandler extends XmlPullTagHandler {

    /**
     * One instance is shared by setupHandlers and getPropertiesMap, so the map read afterwards is
     * the same one that was filled during parsing.
     */
    private final PropertyHandler m_propertyHandler = new PropertyHandler();


    /**
     * Handler for. <Prop />
     */
    private static class PropertyHandler implements IXmlPullEventHandler {
        private static final Logger LOG = Logger.getLogger(PropertyHandler.class.getName());

        /** key = prop ident, value = prop value. */
        private Map<String, String> m_properties;

        @Override
        public boolean canHandleEvent(XmlPullParser parser) throws XmlPullParserException {
            // Only self-closing Prop start tags qualify; a Prop element with content is left to
            // other handlers.
            return XmlPullUtils.matches(parser, XmlPullParser.START_TAG, "Prop")
                    && parser.isEmptyElementTag();
        }

        @Override
        public Object handleEvent(XmlPullParser parser) throws XmlPullParserException,
                IOException {
            parser.require(XmlPullParser.START_TAG, "", "Prop");
            parser.isEmptyElementTag();
            String l_ident = XmlPullUtils.getRequiredAttribute(parser, "Ident");
            String l_value = XmlPullUtils.getRequiredAttribute(parser, "Value");

            // For a repeated Ident, HashMap.put returns the earlier non-null value, so a duplicate
            // becomes a parse error instead of silently replacing the first value.
            Object l_replacedObject = addProperty(l_ident, l_value);
            if (l_replacedObject != null) {
                LOG.log(Level.SEVERE, "Redefition of property {0}. {1}", new Object[] { l_ident, parser.getPositionDescription() });
                throw new XmlPullParserException("Property " + l_ident + " redefined.");
            }
            return null;
        }

        private Object addProperty(String ident, String value) {
            if(m_properties == null) {
                m_properties = new HashMap<String, String>();
            }
            Object l_replacedObject = m_properties.put(ident, value);
            return l_replacedObject;
        }

        @Override
        public void flush() {
            // Discards the collected pairs; a later getPropertiesMap then returns the empty map.
            m_properties=null;
        }

        public Map<String, String> getPropertiesMap() {
            // Returns the live map, not a copy; when nothing was recorded, it returns an immutable
            // empty map instead.
            if(m_properties != null) {
                return m_properties;
            }
            return Collections.emptyMap();
        }
    }

    public PropertiesHandler() {
        super("Properties");
    }

    @Override
    protected List<IXmlPullEventHandler> setupHandlers() {
        return Collections.<IXmlPullEventHandler>singletonList(m_propertyHandler);
    }

    /**
     * @return Map of Properties. key = prop ident, value = prop value.
     */
    public Map<String, String> getPropertiesMap() {
        return m_propertyHandler.getPropertiesMap();
    }
}
