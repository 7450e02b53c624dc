package de.galrivio.sopas.utils;

import java.util.StringTokenizer;

/**
 * The InetAddressValidator validates if an address is a Inet address. In particular, the String
 * representing the address must be of the form w.x.y.z, where w, x, y, and z are decimal numbers in
 * the range of 0 to 255.
 * <p>
 *
 */
public final class InetAddressValidator {

	private static final int NUMBER_OF_TUPELS = 4;
	private static final String DOT = ".";

	/**
	 * Private constructor to prevent instantiation, since no instance variables are needed. Only
	 * contains a static method.
	 */
	private InetAddressValidator() {
	}

	/**
	 * Validates if an address is a Inet address. In particular, the String
	 * representing the address must be of the form w.x.y.z, where w, x, y, and z are decimal
	 * numbers in the range of 0 to 255.
	 * 
	 * @param address The address to check
	 * @return <code>true</code> if the address is in the desired format. <code>false</code> otherwise.
	 */
	public static boolean validate(String address) {

		// Null or empty input gives false.
		if ((address != null) && (address.length() != 0)) {
			
			// check whether address ends with a number
			Character l_lastDigit = address.charAt(address.length() - 1);
			
			// Needed because StringTokenizer drops a trailing dot, so "1.2.3.4." would otherwise
			// yield four tokens.
			if (!Character.isDigit(l_lastDigit.charValue())) {
				// address does not end with a number
				return false;
			}
			
			// StringTokenizer also drops a leading dot and empty parts between dots.
			if (address.startsWith(DOT) || address.indexOf(DOT + DOT) >= 0) {
				return false;
			}

			StringTokenizer l_tok = new StringTokenizer(address, DOT);

			// There must be exactly four tupels.
			if (l_tok.countTokens() != NUMBER_OF_TUPELS) {
				return false;
			}

			for (int i = 0; i < NUMBER_OF_TUPELS; i++) {

				try {
					// Leading zeros are accepted, e.g. "010" reads as 10.
					int l_tupel = Integer.parseInt(l_tok.nextToken());

					// Invalid tupel number
					if (l_tupel < 0 || l_tupel > 255) {
						return false;
					}
				} catch (NumberFormatException e) {
					// No valid tupel number
					return false;
				}
			}

			return true;
		}

		return false;
	}
}
