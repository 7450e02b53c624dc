/*
 * Holds the capitalised boolean words "True" and "False" as enum constants. JAXB and fromValue
 * both map these strings to and from the constants.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "stCidBoolean")
@XmlEnum
public enum StCidBoolean {

    @XmlEnumValue("True")
    TRUE("True"),
    @XmlEnumValue("False")
    FALSE("False");
    private final String value;

    StCidBoolean(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is case-sensitive, so fromValue("true") throws IllegalArgumentException instead of
     * returning TRUE.
     */
    public static StCidBoolean fromValue(String v) {
        for (StCidBoolean c: StCidBoolean.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
