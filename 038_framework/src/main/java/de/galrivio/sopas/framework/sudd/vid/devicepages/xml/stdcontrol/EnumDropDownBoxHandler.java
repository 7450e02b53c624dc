/*
 * Maps an EnumDropDownBox element to the ComboBox control class, so the element name and the
 * created control class differ. After the inherited variable and button properties, it adds
 * ShowIcons and LabelProvider.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlContext;
import de.galrivio.sopas.standardcontrols.ComboBox;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EnumDropDownBoxHandler extends AbstractStandardETEditElementHandler {

    public EnumDropDownBoxHandler() {
        super("EnumDropDownBox", ComboBox.class.getName());
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
        final UserControlContext l_context = (UserControlContext) super.prepareContext(parser, context);

        // Both attributes are optional and copied under their own names. Each is added only when
        // non-null, so an element with neither adds no extra properties.
        final String l_showIcons = XmlPullUtils.getOptionalAttribute(parser, "ShowIcons", null);
        if (l_showIcons != null) {
            l_context.addProperty("ShowIcons", l_showIcons);
        }

        final String l_labelProviders = XmlPullUtils.getOptionalAttribute(parser, "LabelProvider", null);
        if (l_labelProviders != null) {
            l_context.addProperty("LabelProvider", l_labelProviders);
        }

        return l_context;
    }
}
