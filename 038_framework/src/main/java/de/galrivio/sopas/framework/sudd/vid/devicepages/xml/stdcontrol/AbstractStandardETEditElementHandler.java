/*
 * Adds the variable binding for element handlers that edit a device variable. After the
 * superclasses set the Name and button properties, it stores the VariableRef attribute and, when
 * present, MemberPath in the control's context.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlContext;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class AbstractStandardETEditElementHandler extends AbstractBaseStandardETEditElementHandler {

    public AbstractStandardETEditElementHandler(String name, String className) {
        super(name, className);
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {

        final UserControlContext l_context = (UserControlContext) super.prepareContext(parser, context);

        // VariableRef is read through getRequiredAttribute and added without a null check, while
        // MemberPath is optional and skipped when null.
        final String l_variableRef = XmlPullUtils.getRequiredAttribute(parser, "VariableRef");
        final String l_memberPath = XmlPullUtils.getOptionalAttribute(parser, "MemberPath", null);

        l_context.addProperty("VariableRef", l_variableRef);
        if (l_memberPath != null) {
            l_context.addProperty("MemberPath", l_memberPath);
        }

        return l_context;
    }
}
