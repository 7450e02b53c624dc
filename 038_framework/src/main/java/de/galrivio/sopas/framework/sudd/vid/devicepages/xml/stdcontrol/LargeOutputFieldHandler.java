/*
 * Maps a LargeOutputField element to the BigOutputField control and converts its text and number
 * attributes into context properties. It follows EditFieldHandler's attribute handling but stores
 * WidthInChars under TextWidth instead of NumberOfChars. It also adds TextAlignment, and it has no
 * Spinner child or NumberBase.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlContext;
import de.galrivio.sopas.standardcontrols.BigOutputField;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// proxy contains the following attributes in additions to the common ones:
// - WidthInChars
// - UnitRef
// - FormatRef
public class LargeOutputFieldHandler extends AbstractStandardETEditElementHandler {
    public LargeOutputFieldHandler() {
        super("LargeOutputField", BigOutputField.class.getName());
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
        final UserControlContext l_context = (UserControlContext) super.prepareContext(parser, context);

        final String l_widthInChars = XmlPullUtils.getOptionalAttribute(parser, "WidthInChars", null);
        // FrontendUnit is read only when UnitRef yields null, and either value is stored under
        // FrontendUnit, so UnitRef="a" with FrontendUnit="b" stores a.
        String l_unitRef = XmlPullUtils.getOptionalAttribute(parser, "UnitRef", null);
        if (l_unitRef == null) {
            l_unitRef = XmlPullUtils.getOptionalAttribute(parser, "FrontendUnit", null);
        }
        final String l_formatRef = XmlPullUtils.getOptionalAttribute(parser, "FormatRef", null);
        final String l_textAlignment = XmlPullUtils.getOptionalAttribute(parser, "TextAlignment", null);

        // WidthInChars is renamed to TextWidth and FormatRef to NumberFormat. TextAlignment keeps
        // its name, and null values add nothing.
        if (l_widthInChars != null) {
            l_context.addProperty("TextWidth", l_widthInChars);
        }
        if (l_unitRef != null) {
            l_context.addProperty("FrontendUnit", l_unitRef);
        }
        if (l_formatRef != null) {
            l_context.addProperty("NumberFormat", l_formatRef);
        }
        if (l_textAlignment != null) {
            l_context.addProperty("TextAlignment", l_textAlignment);
        }

        return l_context;
    }
}
