package de.galrivio.sopas.framework.common.xml.stateless;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *   <p>
 *   For the attribute "attributeName" of tag "name", this handler calls 
 *   {@link #handleAttributeValue(XmlPullParser, Object, String)} for every tag
 *   named "name".
 *   </p>
 *   <p>
 *   The attribute may be handled optional or required.
 *   </p>
 * 
 */
public abstract class SimpleAttributeContextHandler 
implements IXmlPullContextEventHandler {

    private final String m_name;
    private final String m_attributeName;
    /**
     * A null value selects required mode, in which the attribute must be present.
     */
    private final String m_defaultIfNotFound;
    
    /**
     * Constructor. Parses for the attribute <code>attributeName</code> that has
     * to be part of <code>name</code>, given in the parse/handle-methods below.
     * 
     * @param name the tag name
     * @param attributeName the required attribute's name
     */
    public SimpleAttributeContextHandler(String name, String attributeName) {
        m_name = name;
        m_attributeName = attributeName;
        m_defaultIfNotFound = null;
    }
    
    /**
     * Constructor. Parses for the attribute <code>attributeName</code> that has
     * to be part of <code>name</code>, given in the parse/handle-methods below.
     * <code>defaultIfNotFound</code> will be used if the attribute is not found.
     * 
     * @param name the tag name
     * @param attributeName the optional attribute's name
     * @param defaultIfNotFound the value used if the attribute is missing
     */
    public SimpleAttributeContextHandler(
        String name, 
        String attributeName, 
        String defaultIfNotFound
    ) {
        m_name = name;
        m_attributeName = attributeName;
        m_defaultIfNotFound = defaultIfNotFound;
    }

    // see interface
    public boolean canHandleEvent(XmlPullParser parser, Object context) 
    throws XmlPullParserException {
        
        // Every matching tag is claimed. A missing attribute takes the default value, or is
        // reported by getRequiredAttribute when there is no default.
        return XmlPullUtils.matchesStartTag(parser, m_name);
        
    }

    // see interface
    public final void handleEvent(XmlPullParser parser, Object context) 
    throws XmlPullParserException, IOException {
        
        String l_attributeValue;
        // The mode is chosen by nullness, so passing null as the default to the three-argument
        // constructor behaves like the two-argument one.
        if (null != m_defaultIfNotFound) {
            l_attributeValue = 
                XmlPullUtils.getOptionalAttribute(
                    parser, 
                    m_attributeName, 
                    m_defaultIfNotFound);
        } else {
            l_attributeValue = 
                XmlPullUtils.getRequiredAttribute(parser, m_attributeName);
        }
        
        // This method does not move the parser. The parser still stands on the start tag, and the
        // enclosing tag handler goes on with the nested events.
        handleAttributeValue(parser, context, l_attributeValue);
        
    }

    /**
     * This handler implements an attribute value parser. This method is called with
     * the attribute value that has been given inside the attribute given in the
     * constructor.
     * Here, handling the value may be done.
     * 
     * @param parser the underlying XML pull-parser
     * @param context the current context
     * @param attributeValue the attribute value
     * @throws XmlPullParserException on error
     */
    protected abstract void handleAttributeValue(XmlPullParser parser, Object context, String attributeValue)
    throws XmlPullParserException;
    
}
