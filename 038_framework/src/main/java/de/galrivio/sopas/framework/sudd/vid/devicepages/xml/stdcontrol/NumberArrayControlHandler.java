/*
 * Copies an optional DividedSign attribute of a NumberArrayControl element onto the control
 * context, after the base class has prepared that context.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlContext;
import de.galrivio.sopas.standardcontrols.NumberArrayControl;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles an XML-Element representing an Array of numbers.
 * 
 * 
 */
public class NumberArrayControlHandler extends AbstractStandardETEditElementHandler {

	public NumberArrayControlHandler() {
		// Passes the NumberArrayControl element name and the NumberArrayControl class name to the
		// base constructor.
		super(VID.NODE_NUMBERARRAYCONTROL, NumberArrayControl.class.getName());
	}

	@Override
	protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
		UserControlContext l_context = (UserControlContext) super.prepareContext(parser, context);
		
		// With null as the fallback, an element without DividedSign leaves the property unset
		// rather than storing an empty value.
		String l_dividedSign = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_DIVIDEDSIGN, null);	
		
		if (l_dividedSign != null) {
			l_context.addProperty(StandardControlProperties.PROP_DIVIDED_SIGN, l_dividedSign);
		}
		return l_context;
	}
}
