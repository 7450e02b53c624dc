/*
 * Enum binding the protocol text of an XML attribute to a constant and back, with value() giving
 * the text and fromValue doing the reverse lookup.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ProtocolType.
 * 
 */
@XmlType(name = "ProtocolType")
@XmlEnum
public enum ProtocolType {

    @XmlEnumValue("Cola 2")
    COLA_2("Cola 2"),
    @XmlEnumValue("Cola AB")
    COLA_AB("Cola AB");
    private final String value;

    ProtocolType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static ProtocolType fromValue(String v) {
        for (ProtocolType c: ProtocolType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Matching is exact and case-sensitive, so "cola ab" or null input falls through here and
        // throws.
        throw new IllegalArgumentException(v);
    }

}
