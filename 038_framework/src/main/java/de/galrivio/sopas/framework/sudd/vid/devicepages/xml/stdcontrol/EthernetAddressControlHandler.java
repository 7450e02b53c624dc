/*
 * Maps an EthernetAddressControl element to the control class of the same name, bound to a
 * variable through the inherited VariableRef, and adds two optional display attributes.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlContext;
import de.galrivio.sopas.standardcontrols.EthernetAddressControl;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// <EthernetAddressControl Name="super.Name" VariableRef="boldToBoldAccessNg.write_mac_addressRef"/>
// proxy contains the following attributes in additions to the common ones:
// - DividedSign
// - AddressRepresentation
public class EthernetAddressControlHandler extends AbstractStandardETEditElementHandler {
    public EthernetAddressControlHandler() {
        super("EthernetAddressControl", EthernetAddressControl.class.getName());
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
        // Super runs first, so the context already holds the inherited Name, button and
        // VariableRef properties when these are added.
        final UserControlContext l_context = (UserControlContext) super.prepareContext(parser, context);

        // DividedSign and AddressRepresentation are passed on as raw strings under the same keys
        // without validation. Each is skipped when null, so either one can be set alone.
        final String l_dividedSign = XmlPullUtils.getOptionalAttribute(parser, "DividedSign", null);
        final String l_addrRepresentation = XmlPullUtils.getOptionalAttribute(parser, "AddressRepresentation", null);

        if (l_dividedSign != null) {
            l_context.addProperty("DividedSign", l_dividedSign);
        }
        if (l_addrRepresentation != null) {
            l_context.addProperty("AddressRepresentation", l_addrRepresentation);
        }

        return l_context;
    }
}
