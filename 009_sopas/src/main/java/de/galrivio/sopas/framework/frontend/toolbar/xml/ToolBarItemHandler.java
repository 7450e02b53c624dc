/*
 * Turns each ToolbarItem start tag into an action or bean ToolBarInfo and appends it to the parse
 * context. It reads all attributes as optional strings, rejects items that name both or neither of
 * an action and a bean, and builds a constraint map. The map always holds both user-level bounds
 * and the device and project flags, and holds a condition name only when one is given. The
 * toolbar-wide device flag from the context overrides the item's own DeviceRelated attribute.
 */
package de.galrivio.sopas.framework.frontend.toolbar.xml;

import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.frontend.toolbar.info.ToolBarInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ToolBarItemHandler implements IXmlPullContextEventHandler {

    private static final Logger LOG = Logger.getLogger(ToolBarItemHandler.class.getName());

    /**
     * {@inheritDoc}
     */
    public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException {
        return XmlPullUtils.matchesStartTag(parser, TOOLBAR.NODE_TOOLBAR_ITEM);
    }

    /**
     * {@inheritDoc}
     */
    public void handleEvent(XmlPullParser parser, Object ctx) throws XmlPullParserException, IOException {

        // Absent attributes come back as null, which the checks below treat as "not given".
        final String l_imageKey = XmlPullUtils.getOptionalAttribute(parser, TOOLBAR.ATTR_IMAGE, null);
        final String l_actionKey = XmlPullUtils.getOptionalAttribute(parser, TOOLBAR.ATTR_ACTION_NAME, null);
        final String l_beanKey = XmlPullUtils.getOptionalAttribute(parser, TOOLBAR.ATTR_BEAN_NAME, null);
        // && binds tighter than ||, so this rejects exactly two cases: neither attribute
        // (null,null) or both (e.g. ActionName="a" BeanName="b"); one of the two alone passes.
        if (l_actionKey == null && l_beanKey == null || l_actionKey != null && l_beanKey != null) {
            throw new XmlPullParserException(
                    "ToolbarItem must have exactly one of the attributes " + TOOLBAR.ATTR_ACTION_NAME + " or " + TOOLBAR.ATTR_BEAN_NAME + ".");
        }
        final String l_keyStrokeKey = XmlPullUtils.getOptionalAttribute(parser, TOOLBAR.ATTR_KEY_STROKE, null);
        final String l_toolTipKey = XmlPullUtils.getOptionalAttribute(parser, TOOLBAR.ATTR_TOOL_TIP, null);
        final String l_helpId = XmlPullUtils.getOptionalAttribute(parser, TOOLBAR.ATTR_HELP_ID, null);

        final String l_conditionName = XmlPullUtils.getOptionalAttribute(parser, TOOLBAR.ATTR_CONDITION, null);
        final String l_minUserLevel = XmlPullUtils.getOptionalAttribute(parser, TOOLBAR.ATTR_MIN_USERLEVEL, null);
        final String l_maxUserLevel = XmlPullUtils.getOptionalAttribute(parser, TOOLBAR.ATTR_MAX_USERLEVEL, null);
        final String l_deviceRelated = XmlPullUtils.getOptionalAttribute(parser, TOOLBAR.ATTR_DEVICE_RELATED, null);
        final String l_projectRelated = XmlPullUtils.getOptionalAttribute(parser, TOOLBAR.ATTR_PROJECT_RELATED, null);

        // prepare the actions constraints
        final Map<String, Object> l_constraints = new HashMap<String, Object>();
        // Absent bounds are filled with UserLevel.MIN and UserLevel.MAX, so every item's map has
        // both keys and never falls back to ToolBarInfo defaults.
        if (l_minUserLevel != null) {
            final UserLevel l_userLevel = UserLevel.fromString(l_minUserLevel);
            l_constraints.put(TOOLBAR.ATTR_MIN_USERLEVEL, l_userLevel);
        } else {
            l_constraints.put(TOOLBAR.ATTR_MIN_USERLEVEL, UserLevel.MIN);
        }
        if (l_maxUserLevel != null) {
            final UserLevel l_userLevel = UserLevel.fromString(l_maxUserLevel);
            l_constraints.put(TOOLBAR.ATTR_MAX_USERLEVEL, l_userLevel);
        } else {
            l_constraints.put(TOOLBAR.ATTR_MAX_USERLEVEL, UserLevel.MAX);
        }
        // No default condition is stored; a missing key later reads as null from getConstraint.
        if (l_conditionName != null) {
            l_constraints.put(TOOLBAR.ATTR_CONDITION, l_conditionName);
        }
       
        // Get context
        final ToolBarParser.ToolBarParseContext l_context = (ToolBarParser.ToolBarParseContext) ctx;
        // check for the device related toolbar flag
        if (l_context.isDeviceRelated()) {
            l_constraints.put(TOOLBAR.ATTR_DEVICE_RELATED, Boolean.TRUE);
        }else{
            if (l_deviceRelated != null) {
                // Boolean.valueOf gives TRUE only for "true" ignoring case; any other text, such
                // as "yes" or "1", becomes FALSE.
                final Boolean l_bool = Boolean.valueOf(l_deviceRelated);
                l_constraints.put(TOOLBAR.ATTR_DEVICE_RELATED, l_bool);
            } else {
                l_constraints.put(TOOLBAR.ATTR_DEVICE_RELATED, Boolean.FALSE);
            }
        }
        
        

        if (l_projectRelated != null) {
            final Boolean l_bool = Boolean.valueOf(l_projectRelated);
            l_constraints.put(TOOLBAR.ATTR_PROJECT_RELATED, l_bool);
        } else {
            l_constraints.put(TOOLBAR.ATTR_PROJECT_RELATED, Boolean.FALSE);
        }


        // create the tool bar info object
        ToolBarInfo l_toolBarInfo = null;
        // Image, tool tip, key stroke and help id are used only for actions; on a bean item those
        // attributes are read but not stored.
        if (l_actionKey != null) {
            l_toolBarInfo = ToolBarInfo.createAction(l_imageKey, l_actionKey, l_toolTipKey, l_keyStrokeKey, l_helpId, l_constraints);
        } else if (l_beanKey != null) {
            l_toolBarInfo = ToolBarInfo.createBean(l_beanKey, l_constraints);

        } else {
            LOG.log(Level.SEVERE, "Neither Action nor Bean specified. ToolbarItem ignored.");
        }
        // add the tool bar info
        if (l_toolBarInfo != null) {
            // Entries are appended in document order, which becomes their order in the resulting
            // array.
            l_context.addToolBarInfo(l_toolBarInfo);
        }
    }
}
