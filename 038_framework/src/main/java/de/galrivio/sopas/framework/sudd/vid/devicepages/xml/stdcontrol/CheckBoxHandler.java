/*
 * Maps a CheckBox element to the CheckBox control, which binds to a variable through the inherited
 * VariableRef handling, and adds the optional CaptionAnchor after the inherited properties.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlContext;
import de.galrivio.sopas.standardcontrols.CheckBox;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// proxy contains the following attributes in addition to the common ones:
// - CaptionAnchor
public class CheckBoxHandler extends AbstractStandardETEditElementHandler {
    public CheckBoxHandler() {
        super("CheckBox", CheckBox.class.getName());
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
        final UserControlContext l_context = (UserControlContext) super.prepareContext(parser, context);
        // CaptionAnchor is copied verbatim under the same key, and no property is added when it
        // yields null.
        final String l_captionAnchor = XmlPullUtils.getOptionalAttribute(parser, "CaptionAnchor", null);
        if (l_captionAnchor != null) {
            l_context.addProperty("CaptionAnchor", l_captionAnchor);
        }
        return l_context;
    }
}
