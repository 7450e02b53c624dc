/*
 * Lists the four action kinds as enum constants, each tied to its exact XML spelling. JAXB matches
 * that spelling through @XmlEnumValue, and fromValue does the same lookup for code that starts
 * from a string.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "stAction")
@XmlEnum
public enum StAction {

    @XmlEnumValue("PreReadAction")
    PRE_READ_ACTION("PreReadAction"),
    @XmlEnumValue("PostReadAction")
    POST_READ_ACTION("PostReadAction"),
    @XmlEnumValue("PreWriteAction")
    PRE_WRITE_ACTION("PreWriteAction"),
    @XmlEnumValue("PostWriteAction")
    POST_WRITE_ACTION("PostWriteAction");
    private final String value;

    StAction(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Tests every constant in declaration order with an exact, case-sensitive equals, so
     * "preReadAction" finds no match and throws IllegalArgumentException. A null argument also
     * throws IllegalArgumentException and not NullPointerException, because c.value.equals(null)
     * is false for every constant.
     */
    public static StAction fromValue(String v) {
        for (StAction c: StAction.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
