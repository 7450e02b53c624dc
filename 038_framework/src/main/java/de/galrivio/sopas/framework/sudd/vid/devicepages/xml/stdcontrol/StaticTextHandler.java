/*
 * Reads the label text and an optional background color from a StaticText element and adds them to
 * the context prepared by the base class. It extends AbstractBaseStandardETEditElementHandler
 * rather than AbstractStandardETEditElementHandler.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlContext;
import de.galrivio.sopas.standardcontrols.StaticText;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles an XML-Element representing a statik text (label).
 * 
 * 
 */
public class StaticTextHandler extends AbstractBaseStandardETEditElementHandler {

	public StaticTextHandler() {
		super(VID.NODE_STATICTEXT, StaticText.class.getName());
	}

	@Override
	protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
		UserControlContext l_context = (UserControlContext) super.prepareContext(parser, context);

		// Text is required and is stored without a null check; BGColor is stored only when
		// present, so an element without a color leaves no BGColor property.
		String l_text = XmlPullUtils.getRequiredAttribute(parser, VID.ATTR_TEXT);
		String l_bgColor = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_BGCOLOR, null);
		l_context.addProperty(StandardControlProperties.PROP_TEXT, l_text);
		if (l_bgColor != null) {
			l_context.addProperty(StandardControlProperties.PROP_BG_COLOR, l_bgColor);
		}

		return l_context;
	}
}
