/*
 * Lists the named direct-parameter fields that an entry attribute may select. Each constant
 * carries its exact XML spelling, which JAXB uses through @XmlEnumValue and fromValue uses for
 * lookups from code.
 */
package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DirectParametersEntry")
@XmlEnum
public enum DirectParametersEntry {

    @XmlEnumValue("MasterCycleTime")
    MASTER_CYCLE_TIME("MasterCycleTime"),
    @XmlEnumValue("MinCycleTime")
    MIN_CYCLE_TIME("MinCycleTime"),
    @XmlEnumValue("RevisionID")
    REVISION_ID("RevisionID"),
    @XmlEnumValue("SIOMode")
    SIO_MODE("SIOMode"),
    @XmlEnumValue("ProcessDataInputLength")
    PROCESS_DATA_INPUT_LENGTH("ProcessDataInputLength"),
    @XmlEnumValue("ProcessDataOutputLength")
    PROCESS_DATA_OUTPUT_LENGTH("ProcessDataOutputLength"),
    @XmlEnumValue("VendorID")
    VENDOR_ID("VendorID"),
    @XmlEnumValue("DeviceID")
    DEVICE_ID("DeviceID");
    private final String value;

    DirectParametersEntry(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static DirectParametersEntry fromValue(String v) {
        for (DirectParametersEntry c : DirectParametersEntry.values()) {
            // Unlike the adapter enums, matching is case-sensitive: "VendorID" maps to VENDOR_ID,
            // but "vendorid" throws IllegalArgumentException. So does null, since equals(null) is
            // false for every constant.
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
