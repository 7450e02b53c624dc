package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Possible values for predefined data elements Usage.
 * 
 * <p>
 * Java class for stUsage.
 * 
 *
 */
@XmlType(name = "stUsage")
@XmlEnum
public enum StUsage {

	/**
	 * Usage Normal.
	 */
	@XmlEnumValue("Normal")
	NORMAL("Normal"),

	/**
	 * Usage Reserved.
	 */
	@XmlEnumValue("Reserved")
	RESERVED("Reserved"),

	/**
	 * Usage Unused.
	 */
	@XmlEnumValue("Unused")
	UNUSED("Unused");

	private final String value;

	private StUsage(final String v) {
		this.value = v;
	}

	/**
	 * 
	 * @return UDD representation of StUsage value
	 */
	public String value() {
		return this.value;
	}

	/**
	 * Get StUsage from assigned StUsage value.
	 * 
	 * @param v
	 *            e.g. "Normal"
	 * @return StUsage matching.
	 */
	public static StUsage fromValue(final String v) {
		// Exact, case-sensitive match over the three tokens, e.g. "Unused" gives UNUSED, while
		// "unused" does not match.
		for (final StUsage c : StUsage.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// Unmatched or null input throws instead of defaulting to NORMAL; the message is the
		// rejected text.
		throw new IllegalArgumentException(v);
	}

}
