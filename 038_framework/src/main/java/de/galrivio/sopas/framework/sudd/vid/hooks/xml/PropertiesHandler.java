/*
 * Reads Property child tags into the IPropertyContext prepared by the enclosing hook handler, so
 * it serves both plain and SavePermanent hooks.
 */
package de.galrivio.sopas.framework.sudd.vid.hooks.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class PropertiesHandler implements IXmlPullContextEventHandler {

	@Override
	public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException {
		// Only a Property start tag that carries both Ident and Value is claimed. A Property
		// missing either attribute is not handled here.
		if ( 
			XmlPullUtils.matchesStartTag(parser, HookXml.NODE_PROPERTY) &&
			XmlPullUtils.hasAttribute(parser, HookXml.ATTR_IDENT) &&
			XmlPullUtils.hasAttribute(parser, HookXml.ATTR_VALUE) )
		{
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void handleEvent(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
		String l_ident = XmlPullUtils.getRequiredAttribute(parser, HookXml.ATTR_IDENT);
		String l_value = XmlPullUtils.getRequiredAttribute(parser, HookXml.ATTR_VALUE);
		
		IPropertyContext l_context = (IPropertyContext)context;
		
		// Idents must be unique within one hook. A repeated Ident aborts parsing instead of
		// overwriting the first value.
		if (l_context.containsProperty(l_ident)) {
			throw new XmlPullParserException("Property " + l_ident + " is not unique!", parser, null);
		}

		
		l_context.putProperty(l_ident, l_value);
	}

}
