/*
 * Lists the two ways an event can be implemented as enum constants. Each maps to its XML string
 * through @XmlEnumValue for JAXB, and fromValue does the same lookup by hand.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "stEventImplementation")
@XmlEnum
public enum StEventImplementation {

    @XmlEnumValue("FireInPostWrite")
    FIRE_IN_POST_WRITE("FireInPostWrite"),
    @XmlEnumValue("FireMacro")
    FIRE_MACRO("FireMacro");
    private final String value;

    StEventImplementation(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Checks the constants in order with exact equals, so only "FireInPostWrite" or "FireMacro"
     * return a constant. Any other string, including null, throws IllegalArgumentException.
     */
    public static StEventImplementation fromValue(String v) {
        for (StEventImplementation c: StEventImplementation.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
