/*
 * Type-safe set of exactly two duplex modes. findInstance maps a name string back to the shared
 * constant, so callers can compare modes by identity.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.EnumerationBase;

/**
 * Type-Safe Enumeration of the Duplex Mode
 * 
 */
public final class DuplexMode extends EnumerationBase {

	public static final DuplexMode HALF = new DuplexMode("half");
	public static final DuplexMode FULL = new DuplexMode("full");

	/**
	 * The match is exact and case-sensitive: "full" gives FULL, while "Full" throws
	 * IllegalArgumentException. A null name throws NullPointerException from equals.
	 */
	public static DuplexMode findInstance(String name) {
		if (name.equals(FULL.m_name)) {
			return FULL;
		} else if (name.equals(HALF.m_name)) {
			return HALF;
		} else {
			throw new IllegalArgumentException(
					new StringBuilder().append("Unknown Identifier for Duplex mode: ")
											.append(name)
											.toString());
		}
	}

	/**
	 * Private, so HALF and FULL are the only instances.
	 */
	private DuplexMode(String name) {
		super(name);
	}
}
