/*
 * Maps an EditField element to the EditField control and translates its layout and number
 * attributes into context properties. prepareContext renames several attributes on the way,
 * WidthInChars to NumberOfChars and FormatRef to NumberFormat. setupHandlers adds a child handler
 * so that a nested Spinner tag supplies a step size. All of these values land in the same
 * UserControlContext that the base classes fill.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.SimpleAttributeContextHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlContext;
import de.galrivio.sopas.standardcontrols.EditField;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// proxy contains the following attributes in additions to the common ones:
// - WidthInChars
// - UnitRef
// - FormatRef
public class EditFieldHandler extends AbstractStandardETEditElementHandler {
    public EditFieldHandler() {
        super("EditField", EditField.class.getName());
    }

    @Override
    protected List<IXmlPullContextEventHandler> setupHandlers() {
        final List<IXmlPullContextEventHandler> l_handlers = super.setupHandlers();
        // A Spinner child's StepSize attribute becomes SpinnerStepSize. For example, <Spinner
        // StepSize="5"/> adds SpinnerStepSize=5, and a null value adds nothing.
        l_handlers.add(new SimpleAttributeContextHandler("Spinner", "StepSize") {
            @Override
            protected void handleAttributeValue(XmlPullParser parser, Object context, String attributeValue) throws XmlPullParserException {
                if (attributeValue != null) {
                    UserControlContext l_context = (UserControlContext) context;
                    l_context.addProperty("SpinnerStepSize", attributeValue);
                }
            }
        });
        return l_handlers;
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
        final UserControlContext l_context = (UserControlContext) super.prepareContext(parser, context);

        final String l_widthInChars = XmlPullUtils.getOptionalAttribute(parser, "WidthInChars", null);
        // UnitRef takes precedence, and FrontendUnit is consulted only when UnitRef yields null.
        // Either value is stored under the single key FrontendUnit, so UnitRef="a" with
        // FrontendUnit="b" stores a.
        String l_unitRef = XmlPullUtils.getOptionalAttribute(parser, "UnitRef", null);
        if (l_unitRef == null) {
            l_unitRef = XmlPullUtils.getOptionalAttribute(parser, "FrontendUnit", null);
        }
        final String l_formatRef = XmlPullUtils.getOptionalAttribute(parser, "FormatRef", null);

        if (l_widthInChars != null) {
            l_context.addProperty("NumberOfChars", l_widthInChars);
        }
        if (l_unitRef != null) {
            l_context.addProperty("FrontendUnit", l_unitRef);
        }
        if (l_formatRef != null) {
            l_context.addProperty("NumberFormat", l_formatRef);
        }

        // Dezimal umrechnen
        String l_formatBase = XmlPullUtils.getOptionalAttribute(parser, "NumberBase", null);
        if (l_formatBase != null) {
            l_context.addProperty("NumberBase", l_formatBase);
        }

        return l_context;
    }
}
