package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Possible values for predefined data elements Method.
 * 
 * <p>
 * Java class for stMethod.
 * 
 *
 */
@XmlType(name = "stMethod")
@XmlEnum
public enum StMethod {

	/**
	 * StMethod normal.
	 */
	@XmlEnumValue("Normal")
	NORMAL("Normal"),

	/**
	 * StMethod Device Reset.
	 */
	@XmlEnumValue("DeviceReset")
	DEVICE_RESET("DeviceReset");

	private final String value;

	private StMethod(final String v) {
		this.value = v;
	}

	/**
	 * 
	 * @return UDD representation of StMethod value
	 */
	public String value() {
		return this.value;
	}

	/**
	 * Get StMethod from assigned StMethod value.
	 * 
	 * @param v
	 *            e.g. "Normal"
	 * @return StMethod matching.
	 */
	public static StMethod fromValue(final String v) {
		// Matching is exact and case-sensitive against the XML token, so "Normal" maps to NORMAL
		// but "normal" matches nothing.
		for (final StMethod c : StMethod.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// Unknown text and null both end here, since equals(null) is false; the exception message
		// is the rejected input.
		throw new IllegalArgumentException(v);
	}

}
