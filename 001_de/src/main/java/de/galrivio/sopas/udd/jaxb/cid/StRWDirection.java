package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Possible values for predefined data elements Direction.
 * 
 * <p>
 * Java class for stRWDirection.
 * 
 *
 */
@XmlType(name = "stRWDirection")
@XmlEnum
public enum StRWDirection {

	/**
	 * StRWDirection Bidirectional.
	 */
	@XmlEnumValue("Bidirectional")
	BIDIRECTIONAL("Bidirectional"),

	/**
	 * StRWDirection Output.
	 */
	@XmlEnumValue("Output")
	OUTPUT("Output");

	private final String value;

	private StRWDirection(final String v) {
		this.value = v;
	}

	/**
	 * 
	 * @return UDD representation of StRWDirection value
	 */
	public String value() {
		return this.value;
	}

	/**
	 * Get StRWDirection from assigned StRWDirection value.
	 * 
	 * @param v
	 *            e.g "Bidirectional"
	 * @return StRWDirection matching.
	 */
	public static StRWDirection fromValue(final String v) {
		// Exact, case-sensitive match against the XML token, e.g. "Output" gives OUTPUT, while
		// "output" matches nothing.
		for (final StRWDirection c : StRWDirection.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// Unknown text and null both land here, because equals(null) is false; no fallback
		// constant is returned.
		throw new IllegalArgumentException(v);
	}

}
