/*
 * Takes the "VariableRef" attribute value of each "LogItem" element and appends it to the list
 * that ProfileHandler returned as context. The cast is unchecked because contexts travel as
 * Object.
 */
package de.galrivio.sopas.framework.sudd.vid.diagnosis;

import de.galrivio.sopas.framework.common.xml.stateless.SimpleAttributeContextHandler;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VariableHandler extends SimpleAttributeContextHandler {

    public VariableHandler() {
        super("LogItem", "VariableRef");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleAttributeValue(XmlPullParser parser, Object context, String attributeValue)
            throws XmlPullParserException {
        ((List<String>)context).add(attributeValue);
    }

}
