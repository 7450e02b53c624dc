/*
 * Lets JAXB convert XML text to and from StSopasBoolean by passing both directions to that type's
 * static unmarshal and marshal methods.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter1
    extends XmlAdapter<String, StSopasBoolean>
{


    /**
     * This adapter adds no checks, so null or unrecognised text is handled however
     * StSopasBoolean.unmarshal handles it.
     */
    public StSopasBoolean unmarshal(String value) {
        return (de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean.unmarshal(value));
    }

    public String marshal(StSopasBoolean value) {
        return (de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean.marshal(value));
    }

}
