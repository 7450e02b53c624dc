/*
 * Shared base for the control-element handlers that adds button attributes and an Updating child
 * element on top of the generic element handling. prepareContext first lets the superclass build
 * the UserControlContext. It then copies ResourceKey, PopupMenu, Icon and ShowOnlyIcon into that
 * context. setupHandlers appends UpdatingHandler to the inherited child handlers, so a nested
 * Updating tag writes its Mode and Interval into the same context. Subclasses chain their own
 * attributes after these.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlContext;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractBaseStandardETEditElementHandler extends ElementHandlerBase {
    public AbstractBaseStandardETEditElementHandler(String name, String className) {
        super(name, className);
    }

    @Override
    protected List<IXmlPullContextEventHandler> setupHandlers() {
        // The inherited list is extended rather than replaced, so Conditions and GridBagLayout
        // children are still recognised alongside Updating.
        final List<IXmlPullContextEventHandler> l_handlers = super.setupHandlers();
        l_handlers.add(new UpdatingHandler());
        return l_handlers;
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
        // Calling super first yields a context that already holds the Name, class name and
        // compact-layout flag, and the properties below are added to that same object.
        final UserControlContext l_context = (UserControlContext) super.prepareContext(parser, context);

        // these are used for buttons
        final String l_resourceKey = XmlPullUtils.getOptionalAttribute(parser, "ResourceKey", null);
        final String l_popupMenu = XmlPullUtils.getOptionalAttribute(parser, "PopupMenu", null);
        final String l_icon = XmlPullUtils.getOptionalAttribute(parser, "Icon", null);
        final String l_showOnlyIcon = XmlPullUtils.getOptionalAttribute(parser, "ShowOnlyIcon", null);

        // Each property is added only when its attribute yields a non-null value, so an absent
        // attribute leaves the context without that key instead of storing null.
        if (l_resourceKey != null) {
            l_context.addProperty("ResourceKey", l_resourceKey);
        }
        if (l_popupMenu != null) {
            l_context.addProperty("PopupMenu", l_popupMenu);
        }
        if (l_icon != null) {
            l_context.addProperty("Icon", l_icon);
        }
        if (l_showOnlyIcon != null) {
            l_context.addProperty("ShowOnlyIcon", l_showOnlyIcon);
        }

        return l_context;
    }

    /**
     * Reacts only to an Updating start tag, and the cast in handleEvent requires the context it
     * receives to be a UserControlContext.
     */
    static class UpdatingHandler implements IXmlPullContextEventHandler {

        @Override
        public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException {
            return XmlPullUtils.matchesStartTag(parser, "Updating");
        }

        @Override
        public void handleEvent(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
            // Mode and Interval are stored under renamed keys. For example, <Updating Mode="x"
            // Interval="500"/> yields UpdatingMode=x and UpdatingInterval=500, and a null
            // attribute adds nothing.
            final String l_mode = XmlPullUtils.getOptionalAttribute(parser, "Mode", null);
            final String l_interval = XmlPullUtils.getOptionalAttribute(parser, "Interval", null);
            UserControlContext l_context = (UserControlContext) context;

            if (l_mode != null) {
                l_context.addProperty("UpdatingMode", l_mode);
            }
            if (l_interval != null) {
                l_context.addProperty("UpdatingInterval", l_interval);
            }
        }
    }
}
