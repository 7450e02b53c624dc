/*
 * Maps an ActionButton element to the ActionButton control class and stores the action reference
 * it uses. It builds on the button-level base rather than on the VariableRef layer, then adds
 * ActionName and the optional ButtonWidth and ButtonHeight.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlContext;
import de.galrivio.sopas.standardcontrols.ActionButton;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// <ActionButton Name="super.Name" ActionName="boldToBoldAccessNg.set_service_password_serRef" ResourceKey="devicepage_je.actionbtn_set_service_password_text0.text" Icon="arrow_right_green.gif" ShowOnlyIcon="0"/>
public class ActionButtonHandler extends AbstractBaseStandardETEditElementHandler {
    public ActionButtonHandler() {
        // The element name selects the tag this handler matches, and the class name is what
        // ElementHandlerBase copies into each UserControlContext it creates.
        super("ActionButton", ActionButton.class.getName());
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
        final UserControlContext l_context = (UserControlContext) super.prepareContext(parser, context);

        // ActionName is read as required and added unconditionally. Width and height are stored as
        // raw strings, so no number parsing or range check happens here.
        final String l_actionNameRef = XmlPullUtils.getRequiredAttribute(parser, "ActionName");
        final String l_buttonWidth = XmlPullUtils.getOptionalAttribute(parser, "ButtonWidth", null);
        final String l_buttonHeight = XmlPullUtils.getOptionalAttribute(parser, "ButtonHeight", null);

        l_context.addProperty("ActionName", l_actionNameRef);
        if (l_buttonWidth != null) {
            l_context.addProperty("ButtonWidth", l_buttonWidth);
        }
        if (l_buttonHeight != null) {
            l_context.addProperty("ButtonHeight", l_buttonHeight);
        }

        return l_context;
    }
}
