/*
 * Maps an ImageControl element to the ImageControl class. It extends the button-level base, so it
 * gets ResourceKey and Icon but no VariableRef, and it adds the optional ImageWidth and
 * ImageHeight.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlContext;
import de.galrivio.sopas.standardcontrols.ImageControl;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// proxy contains the following attributes in additions to the common ones:
// - ImageWidth
// - ImageHeight
// <ImageControl Name="super.Name" ResourceKey="devicepage_je.AboutID.text" Icon="Icons/MIrisX.gif" ImageWidth="100" ImageHeight="0"/>
public class ImageControlHandler extends AbstractBaseStandardETEditElementHandler {
    public ImageControlHandler() {
        super("ImageControl", ImageControl.class.getName());
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
        // The context returned by super already holds the Name and button attributes.
        final UserControlContext l_context = (UserControlContext) super.prepareContext(parser, context);

        // Width and height are stored as strings without parsing, so a value such as 0 in the
        // sample element passes through unchanged. Null values add nothing.
        final String l_imageWidth = XmlPullUtils.getOptionalAttribute(parser, "ImageWidth", null);
        final String l_imageHeight = XmlPullUtils.getOptionalAttribute(parser, "ImageHeight", null);

        if (l_imageWidth != null) {
            l_context.addProperty("ImageWidth", l_imageWidth);
        }
        if (l_imageHeight != null) {
            l_context.addProperty("ImageHeight", l_imageHeight);
        }

        return l_context;
    }
}
