/*
 * Lists the allowed values of a method mapping's methodInvocationType attribute, each constant
 * holding its lower-camel XML text.
 */
package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MethodInvocationType")
@XmlEnum
public enum MethodInvocationType {

    @XmlEnumValue("automatic")
    AUTOMATIC("automatic"),
    @XmlEnumValue("readOnly")
    READ_ONLY("readOnly"),
    @XmlEnumValue("writeOnly")
    WRITE_ONLY("writeOnly"),
    @XmlEnumValue("writeAndRead")
    WRITE_AND_READ("writeAndRead"),
    @XmlEnumValue("writeAndReadDifferentIndex")
    WRITE_AND_READ_DIFFERENT_INDEX("writeAndReadDifferentIndex");
    private final String value;

    MethodInvocationType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static MethodInvocationType fromValue(String v) {
        for (MethodInvocationType c : MethodInvocationType.values()) {
            // Exact, case-sensitive match: "readOnly" gives READ_ONLY, while "ReadOnly" or null
            // throws IllegalArgumentException.
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
