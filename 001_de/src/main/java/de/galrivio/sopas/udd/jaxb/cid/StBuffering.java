/*
 * Maps the allowed buffering settings to enum constants: None, Buffering_1 through Buffering_8,
 * and Extern. Each constant keeps the string JAXB reads and writes, and fromValue turns such a
 * string back into its constant.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "stBuffering")
@XmlEnum
public enum StBuffering {

    @XmlEnumValue("None")
    NONE("None"),
    @XmlEnumValue("Buffering_1")
    BUFFERING_1("Buffering_1"),
    @XmlEnumValue("Buffering_2")
    BUFFERING_2("Buffering_2"),
    @XmlEnumValue("Buffering_3")
    BUFFERING_3("Buffering_3"),
    @XmlEnumValue("Buffering_4")
    BUFFERING_4("Buffering_4"),
    @XmlEnumValue("Buffering_5")
    BUFFERING_5("Buffering_5"),
    @XmlEnumValue("Buffering_6")
    BUFFERING_6("Buffering_6"),
    @XmlEnumValue("Buffering_7")
    BUFFERING_7("Buffering_7"),
    @XmlEnumValue("Buffering_8")
    BUFFERING_8("Buffering_8"),
    @XmlEnumValue("Extern")
    EXTERN("Extern");
    /**
     * This is the XML spelling, which differs from the constant name; for example, BUFFERING_3 is
     * written as "Buffering_3", and value() returns that form.
     */
    private final String value;

    StBuffering(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Only an exact match succeeds, so "BUFFERING_3" or "buffering_3" throws
     * IllegalArgumentException with the bad string as its message. Adding a constant makes its
     * spelling available here with no other change.
     */
    public static StBuffering fromValue(String v) {
        for (StBuffering c: StBuffering.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
