/*
 * Names the two supported text encodings and stores each one's exact XML spelling, which JAXB and
 * fromValue use for conversion.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "stEncoding")
@XmlEnum
public enum StEncoding {

    /**
     * The XML spelling has no hyphen, so fromValue("UTF-8") throws; the other value, "ISO
     * 8859-15", contains a space.
     */
    @XmlEnumValue("UTF8")
    UTF_8("UTF8"),
    @XmlEnumValue("ISO 8859-15")
    ISO_8859_15("ISO 8859-15");
    private final String value;

    StEncoding(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static StEncoding fromValue(String v) {
        for (StEncoding c: StEncoding.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
