/*
 * Turns each AlwaysOpenPages start tag inside a SimpleUI node into an AlwaysOpenPageInfo and
 * appends it to the SimpleUIContext that SimpleUIHandler prepared; canHandleEvent picks the tag,
 * and handleEvent reads its attributes and stores the entry.
 */
package de.galrivio.sopas.framework.sudd.vid.simpleui.xml;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.sudd.vid.simpleui.AlwaysOpenPageInfo;
import de.galrivio.sopas.framework.sudd.vid.xml.UserLevelUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The tag handler for {@link VID#NODE_ALWAYSOPENPAGES}.
 * <p>
 * <code>
 * &lt;AlwaysOpenPages DevicePageName="DAOnlineDiagnosis/DADiagnosticMessageList" /&gt;
 * </code>
 * </p>
 */
class AlwaysOpenPagesHandler implements IXmlPullContextEventHandler {

    public boolean canHandleEvent(
        final XmlPullParser parser, final Object context) throws XmlPullParserException {
        return XmlPullUtils.matchesStartTag(parser, VID.NODE_ALWAYSOPENPAGES);
    }

    public void handleEvent(final XmlPullParser parser, final Object context)
        throws XmlPullParserException, IOException {
        // DevicePageName is required and stored as read, with no duplicate check, so two tags
        // naming the same page give two entries in the list, kept in document order.
        String l_devicePageName = XmlPullUtils.getRequiredAttribute(parser, VID.ATTR_DEVICEPAGENAME);

        // if no min user level is given use Run
        String l_strMinUserLevel = XmlPullUtils.getOptionalAttribute(
                parser, VID.ATTR_MINUSERLEVEL, "Run");
        // A missing ViewMinUserLevel falls back to the string Run before conversion, so a tag
        // without the attribute goes through the same conversion as one that writes Run
        // explicitly.
        DAUserLevel l_minUserLevel = UserLevelUtil.fromString(l_strMinUserLevel);

        ((SimpleUIHandler.SimpleUIContext) context)
                .addAlwaysOpenPage(new AlwaysOpenPageInfo(l_devicePageName, l_minUserLevel));
    }
}
