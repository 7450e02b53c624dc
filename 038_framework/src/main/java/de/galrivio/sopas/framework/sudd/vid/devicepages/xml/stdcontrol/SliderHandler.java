/*
 * Reads four mandatory slider attributes and stores them unchanged as string properties on the
 * context that the base class prepared.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlContext;
import de.galrivio.sopas.standardcontrols.Slider;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles an XML-Element representing a slider.
 * 
 * 
 */
public class SliderHandler extends AbstractStandardETEditElementHandler {

	public SliderHandler() {
		super(VID.NODE_SLIDER, Slider.class.getName());
	}

	@Override
	protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
		UserControlContext l_context = (UserControlContext) super.prepareContext(parser, context);

		// All four use the required lookup, so unlike the optional handlers there is no null guard
		// and no fallback value; each of the four properties is set from whatever the lookup
		// returns.
		String l_stepSize = XmlPullUtils.getRequiredAttribute(parser, VID.ATTR_STEPSIZE);
		String l_majorTickSpace = XmlPullUtils.getRequiredAttribute(parser, VID.ATTR_MAJORTICKSPACE);
		String l_showTicks = XmlPullUtils.getRequiredAttribute(parser, VID.ATTR_SHOWTICKS);
		String l_showLabel = XmlPullUtils.getRequiredAttribute(parser, VID.ATTR_SHOWLABEL);

		// Attribute and property names match here; for example, StepSize maps to StepSize, which
		// is a different key from the SpinnerStepSize property.
		l_context.addProperty(StandardControlProperties.PROP_STEP_SIZE, l_stepSize);
		l_context.addProperty(StandardControlProperties.PROP_MAJOR_TICK_SPACE, l_majorTickSpace);
		l_context.addProperty(StandardControlProperties.PROP_SHOW_TICKS, l_showTicks);
		l_context.addProperty(StandardControlProperties.PROP_SHOW_LABEL, l_showLabel);

		return l_context;
	}
}
