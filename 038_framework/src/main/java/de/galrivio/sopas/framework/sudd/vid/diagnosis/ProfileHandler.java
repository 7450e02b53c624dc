/*
 * Handles a "Profile" element by reading its required "Name" attribute, creating an empty variable
 * list and registering both with the incoming IDiagnosisParseContext. The same list is then
 * returned as the context for the nested VariableHandler, which appends each variable reference to
 * it. The context therefore receives the list before it is filled and sees entries added as
 * parsing goes on.
 */
package de.galrivio.sopas.framework.sudd.vid.diagnosis;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProfileHandler extends XmlPullContextTagHandler {

    public ProfileHandler() {
        super("Profile");
    }

    @Override
    protected List<VariableHandler> setupHandlers() {
        return Collections.singletonList(new VariableHandler());
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
        String l_profileName = XmlPullUtils.getRequiredAttribute(parser, "Name");
        List<String> l_variableNames = new ArrayList<String>();
        ((IDiagnosisParseContext)context).addDiagnosisProfile(l_profileName, l_variableNames);
        // Returning the list that is already registered lets later VariableRef values reach the
        // profile without a second call to the context.
        return l_variableNames;
    }

}
