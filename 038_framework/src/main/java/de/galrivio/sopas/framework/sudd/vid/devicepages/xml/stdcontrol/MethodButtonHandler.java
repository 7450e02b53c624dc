/*
 * Maps a MethodButton element to the MethodButton control and stores the method reference it uses.
 * Like ActionButtonHandler, it builds on the button-level base rather than on VariableRef, and its
 * required attribute is MethodNameRef instead of ActionName.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlContext;
import de.galrivio.sopas.standardcontrols.MethodButton;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// proxy contains the following attributes in additions to the common ones:
// - MethodNameRef
// - ButtonWidth
// - ButtonHeight
// <MethodButton Name="super.Name" MethodNameRef="boldToBoldAccessNg.set_ranges_calibrationRef" ResourceKey="devicepage_rmh.btn_calibrate_invissible_text0.text" Icon="Icons/txt/stype.gif" ShowOnlyIcon="0"/>
public class MethodButtonHandler extends AbstractBaseStandardETEditElementHandler {
    public MethodButtonHandler() {
        // The element name selects the tag this handler matches, and the class name is what
        // ElementHandlerBase copies into each context it creates.
        super("MethodButton", MethodButton.class.getName());
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
        final UserControlContext l_context = (UserControlContext) super.prepareContext(parser, context);

        // MethodNameRef is read as required and added unconditionally under the same key.
        // ButtonWidth and ButtonHeight are optional strings that are skipped when null and not
        // parsed here.
        final String l_methodNameRef = XmlPullUtils.getRequiredAttribute(parser, "MethodNameRef");
        final String l_buttonWidth = XmlPullUtils.getOptionalAttribute(parser, "ButtonWidth", null);
        final String l_buttonHeight = XmlPullUtils.getOptionalAttribute(parser, "ButtonHeight", null);

        l_context.addProperty("MethodNameRef", l_methodNameRef);
        if (l_buttonWidth != null) {
            l_context.addProperty("ButtonWidth", l_buttonWidth);
        }
        if (l_buttonHeight != null) {
            l_context.addProperty("ButtonHeight", l_buttonHeight);
        }

        return l_context;
    }
}
