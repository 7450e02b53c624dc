/*
 * Root of the control-element handlers: for each element it creates a UserControlContext that
 * subclasses and child handlers fill. finalizeContext takes the ControlInfo built from that
 * context and registers it with the enclosing parse context. The enclosing context must be an
 * IControlParseContext, as both overrides cast it.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.ConditionsHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.GridBagLayoutHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.IControlParseContext;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class ElementHandlerBase extends XmlPullContextTagHandler {
    /**
     * Class name of the control to create, fixed per subclass and passed into every
     * UserControlContext this handler builds.
     */
    private final String m_className;

    public ElementHandlerBase(String name, String className) {
        super(name);
        m_className = className;
    }

    @Override
    protected List<IXmlPullContextEventHandler> setupHandlers() {
        // A fresh mutable list is created on each call so that subclasses can append their own
        // handlers to it. Conditions and GridBagLayout children are accepted by each of these
        // control handlers.
        final List<IXmlPullContextEventHandler> l_handlers = new ArrayList<>();
        l_handlers.add(new ConditionsHandler());
        l_handlers.add(new GridBagLayoutHandler());
        return l_handlers;
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
        // Name is optional and may pass null into the new context. The compact-layout flag is
        // taken from the enclosing parse context.
        final String l_name = XmlPullUtils.getOptionalAttribute(parser, "Name", null);
        final boolean l_compactLayout = ((IControlParseContext)context).isCompactLayout();
        return new UserControlContext(l_name, m_className, l_compactLayout);
    }

    @Override
    protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException {
        // The prepared context is the object returned by prepareContext, and its ControlInfo is
        // handed to the outer context through addControlInfo.
        final UserControlContext l_context = ((UserControlContext)preparedContext);
        final ControlInfo l_userControlInfo = l_context.getUserControlInfo();
        ((IControlParseContext)context).addControlInfo(l_userControlInfo);
    }
}
