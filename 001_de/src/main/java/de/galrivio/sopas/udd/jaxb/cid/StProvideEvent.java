package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Possible values for predefined data elements Transmission Flag
 * 
 * <p>
 * Java class for stProvideEvent.
 * 
 *
 */
@XmlType(name = "stProvideEvent")
@XmlEnum
public enum StProvideEvent {

	/**
	 * Transmission Flag: No Event.
	 */
	@XmlEnumValue("NoEvent")
	NO_EVENT("NoEvent"),

	/**
	 * Transmission Flag: Unreliable Event.
	 */
	@XmlEnumValue("UnreliableEvent")
	UNRELIABLE_EVENT("UnreliableEvent");

	private final String value;

	private StProvideEvent(final String v) {
		this.value = v;
	}

	/**
	 * 
	 * @return UDD representation of StProvideEvent value
	 */
	public String value() {
		return this.value;
	}

	/**
	 * Get StProvideEvent from assigned StProvideEvent value.
	 * 
	 * @param v
	 *            usual UDD value of enumeration
	 * @return StProvideEvent matching.
	 */
	public static StProvideEvent fromValue(final String v) {
		// Exact, case-sensitive comparison with the XML token: "UnreliableEvent" gives
		// UNRELIABLE_EVENT, while "unreliableEvent" or " NoEvent" with a space gives nothing.
		for (final StProvideEvent c : StProvideEvent.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// Unmatched or null input is rejected rather than mapped to a default; the message carries
		// the offending text.
		throw new IllegalArgumentException(v);
	}

}
