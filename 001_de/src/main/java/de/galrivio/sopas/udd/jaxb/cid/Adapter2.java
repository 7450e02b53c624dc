/*
 * Lets JAXB convert XML attribute or element text to and from StStandardAccessRight by forwarding
 * each direction to that type's own static conversion methods.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StStandardAccessRight;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter2
    extends XmlAdapter<String, StStandardAccessRight>
{


    /**
     * This method does no extra validation, so any value StStandardAccessRight.unmarshal rejects
     * fails here too.
     */
    public StStandardAccessRight unmarshal(String value) {
        return (de.galrivio.sopas.udd.jaxb.cid.adapter.StStandardAccessRight.unmarshal(value));
    }

    public String marshal(StStandardAccessRight value) {
        return (de.galrivio.sopas.udd.jaxb.cid.adapter.StStandardAccessRight.marshal(value));
    }

}
