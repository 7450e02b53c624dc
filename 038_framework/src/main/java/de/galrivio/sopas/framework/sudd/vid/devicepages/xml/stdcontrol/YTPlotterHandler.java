/*
 * Turns the attributes of a YTPlotter element into string properties on the control context and
 * fills in defaults for the plot settings. The base class's prepareContext runs first. This
 * override then adds up to seven properties and keeps the values unparsed.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlContext;
import de.galrivio.sopas.standardcontrols.ytplotter.YTPlotter;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles an XML-Element representing a YT plotter.
 * <p>
 * Example:</br>
 * 
 * <code>
 * 	<StandardETElement Name="host" VariableRef="host" MemberPath="host">
 * 	<Updating Mode="AUTOMATIC" Interval="0"/>
 * 	<YTPlotter PanelWidth="500" PanelHeight="200" UnitRef="HERTZ" Mode="AUTOMATIC" RecordingDepth="10000000" AveragingValue="0" MinYAxisRange="0"/>
 *  </StandardETElement>
 * </code>
 * 
 * 
 */
public class YTPlotterHandler extends AbstractStandardETEditElementHandler {

	public YTPlotterHandler() {
		super(VID.NODE_YTPLOTTER, YTPlotter.class.getName());
	}

	@Override
	protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
		UserControlContext l_context = (UserControlContext) super.prepareContext(parser, context);

		// Six lookups carry non-null fallbacks: an element without RecordingDepth gets
		// RecordingDepth "120000", and one without PanelHeight gets PanelHeight "220". In the
		// class comment's example, the given RecordingDepth of 10000000 is stored instead.
		String l_mode = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_USERMODE, "AUTOMATIC");
		String l_recordingDepth = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_RECORDINGDEPTH, "120000");
		String l_averagingValue = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_AVERAGINGVALUE, "0");
		String l_minYAxisRange = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_MINYAXISRANGE, "0");
		String l_width = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_PANEL_WIDTH, "500");
		String l_height = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_PANEL_HEIGHT, "220");
		// UnitRef is the only lookup with a null fallback, so it is the only one of these
		// properties that can be missing from the context.
		String l_unitRef = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_UNITREF, null);

		if (l_mode != null) {
			l_context.addProperty(StandardControlProperties.PROP_USERMODE, l_mode);
		}
		if (l_width != null) {
			l_context.addProperty(StandardControlProperties.PROP_PANEL_WIDTH, l_width);
		}
		if (l_height != null) {
			l_context.addProperty(StandardControlProperties.PROP_PANEL_HEIGHT, l_height);
		}
		if (l_recordingDepth != null) {
			l_context.addProperty(StandardControlProperties.PROP_RECORDING_DEPTH, l_recordingDepth);
		}
		if (l_averagingValue != null) {
			l_context.addProperty(StandardControlProperties.PROP_AVERAGING_VALUE, l_averagingValue);
		}
		if (l_minYAxisRange != null) {
			l_context.addProperty(StandardControlProperties.PROP_MIN_YAXIS_RANGE, l_minYAxisRange);
		}
		// The UnitRef attribute is stored under the FrontendUnit key rather than under a key named
		// after the attribute.
		if (l_unitRef != null) {
			l_context.addProperty(StandardControlProperties.PROP_FRONT_END_UNIT, l_unitRef);
		}
		return l_context;
	}
}
