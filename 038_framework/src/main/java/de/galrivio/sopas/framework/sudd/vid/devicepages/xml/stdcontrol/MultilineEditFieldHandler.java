/*
 * Reads the optional layout and buffering attributes of a MultilineEditField element and copies
 * each one that is present onto the control context as a string property. The base class's
 * prepareContext runs first and supplies the UserControlContext. This override then adds up to ten
 * properties on top of it and leaves the values unparsed.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlContext;
import de.galrivio.sopas.standardcontrols.MultilineEditField;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles an XML-Element representing a multiline edit field.
 * 
 * 
 */
public class MultilineEditFieldHandler extends AbstractStandardETEditElementHandler {

	/**
	 * Passes the MultilineEditField element name and the fully qualified name of the
	 * MultilineEditField control class to the base constructor.
	 */
	public MultilineEditFieldHandler() {
		super(VID.NODE_MULTILINEEDITFIELD, MultilineEditField.class.getName());
	}

	@Override
	protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
		// The base result is cast to UserControlContext, so the base must return that type or the
		// cast throws ClassCastException.
		UserControlContext l_context = (UserControlContext) super.prepareContext(parser, context);

		// Every lookup passes null as the fallback, so the null checks below add a property only
		// for attributes that the element supplies.
		String l_numberOfRows = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_NUMBEROFROWS, null);
		String l_numberOfColumns = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_NUMBEROFCOLUMNS, null);
		String l_wrapLines = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_WRAPLINES, null);
		String l_appendNewValues = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_APPENDNEWVALUES, null);
		String l_appendStrategy = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_APPENDSTRATEGY, null);
		String l_monospacedFont = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_MONOSPACEDFONT, null);
		String l_fixedSize = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_FIXEDSIZE, null);
		String l_bufferSize = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_BUFFERSIZE, null);
		String l_verticalScrollPolicy = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_VERTICALSCROLLPOLICY, null);
		String l_horizontalScrollPolicy = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_HORIZONTALSCROLLPOLICY, null);

		if (l_numberOfRows != null) {
			l_context.addProperty(StandardControlProperties.PROP_NUMBER_OF_ROWS, l_numberOfRows);
		}
		if (l_numberOfColumns != null) {
			l_context.addProperty(StandardControlProperties.PROP_NUMBER_OF_COLUMNS, l_numberOfColumns);
		}
		if (l_wrapLines != null) {
			l_context.addProperty(StandardControlProperties.PROP_WRAP_LINES, l_wrapLines);
		}
		if (l_appendNewValues != null) {
			l_context.addProperty(StandardControlProperties.PROP_APPEND_NEW_VALUES, l_appendNewValues);
		}
		if (l_appendStrategy != null) {
			l_context.addProperty(StandardControlProperties.PROP_APPEND_STRATEGY, l_appendStrategy);
		}
		// The spellings differ here: the element attribute is MonospacedFont, but the stored key
		// is MonoSpacedFont, so code that reads the context must use the property constant.
		if (l_monospacedFont != null) {
			l_context.addProperty(StandardControlProperties.PROP_MONO_SPACED_FONT, l_monospacedFont);
		}
		if (l_fixedSize != null) {
			l_context.addProperty(StandardControlProperties.PROP_FIXED_SIZE, l_fixedSize);
		}
		if (l_bufferSize != null) {
			l_context.addProperty(StandardControlProperties.PROP_BUFFER_SIZE, l_bufferSize);
		}
		if (l_verticalScrollPolicy != null) {
			l_context.addProperty(StandardControlProperties.PROP_VERTICAL_SCROLL_POLICY, l_verticalScrollPolicy);
		}
		if (l_horizontalScrollPolicy != null) {
			l_context.addProperty(StandardControlProperties.PROP_HORIZONTAL_SCROLL_POLICY, l_horizontalScrollPolicy);
		}

		return l_context;
	}
}
