/*
 * Maps a LEDBitView element to the LEDBitView control, binds it to a variable through the
 * inherited VariableRef, and adds colour and caption settings. Color is read as required, and the
 * other three attributes as optional.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlContext;
import de.galrivio.sopas.standardcontrols.LEDBitView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// <LEDBitView Name="super.Name" VariableRef="devicepage_je.clf_ai_one_input_mode_bit0.value" UnitRef="devicepage_je.unit=MdmDefaultUnit" Color="Red" ChangeTextColor="0" CaptionAnchor="1" LEDSize="3"/>
// proxy contains the following attributes in additions to the common ones:
// - Color
// - ChangeTextColor
// - CaptionAnchor
// - LEDSize
public class LEDBitViewHandler extends AbstractStandardETEditElementHandler {
    public LEDBitViewHandler() {
        super("LEDBitView", LEDBitView.class.getName());
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
        // Building on super keeps the Name, button attributes and VariableRef in the same context
        // as the properties below.
        final UserControlContext l_context = (UserControlContext)super.prepareContext(parser, context);

        // Color uses getRequiredAttribute and is added unconditionally, unlike the three optional
        // attributes that follow.
        final String l_color = XmlPullUtils.getRequiredAttribute(parser, "Color");
        final String l_changeTextColor = XmlPullUtils.getOptionalAttribute(parser, "ChangeTextColor", null);
        final String l_captionAnchor = XmlPullUtils.getOptionalAttribute(parser, "CaptionAnchor", null);
        final String l_ledSize = XmlPullUtils.getOptionalAttribute(parser, "LEDSize", null);

        // ChangeTextColor, CaptionAnchor and LEDSize keep their attribute names as keys, and each
        // is added only when non-null. For example, the sample element above yields Color=Red,
        // ChangeTextColor=0, CaptionAnchor=1 and LEDSize=3.
        l_context.addProperty("Color", l_color);
        if (l_changeTextColor != null) {
            l_context.addProperty("ChangeTextColor", l_changeTextColor);
        }
        if (l_captionAnchor != null) {
            l_context.addProperty("CaptionAnchor", l_captionAnchor);
        }
        if (l_ledSize != null) {
            l_context.addProperty("LEDSize", l_ledSize);
        }

        return l_context;
    }
}
