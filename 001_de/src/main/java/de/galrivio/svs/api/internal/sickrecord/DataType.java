/*
 * A JAXB enum for the DataType simple type. Each constant maps to its XML text through
 * @XmlEnumValue, and value() returns that same text.
 */
package de.galrivio.svs.api.internal.sickrecord;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DataType simple type: the element type of a value in the binary part of a blob.
 * 
 */
@XmlType(name = "DataType")
@XmlEnum
public enum DataType {

    @XmlEnumValue("uint8")
    UINT_8("uint8"),
    @XmlEnumValue("uint16")
    UINT_16("uint16"),
    @XmlEnumValue("uint32")
    UINT_32("uint32"),
    @XmlEnumValue("float32")
    FLOAT_32("float32");
    /**
     * Holds the XML spelling, so UINT_16.value() is "uint16". No lookup from text back to a
     * constant is defined here.
     */
    private final String value;

    DataType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

}
