package de.galrivio.sopas.multidevicewizard.apiimpl.proxy.common;

public class EqualsUtil {

	/**
	 * Compares two objects for equality. This is a null-safe replacement
	 * for the {@code Object.equals()} method.
	 * @param valueA first value to compare
	 * @param valueB second value to compare
	 * @return true if the two values are equal, null-safe
	 */
	public static <K> boolean isEqual(K valueA, K valueB) {
		// The same reference, including both being null, is equal without calling equals.
		if (valueA == valueB) {
			return true;
		}
		// One null and one non-null are unequal. Past this point valueA is non-null, so equals
		// cannot throw a NullPointerException.
		if ((valueA == null) || (valueB == null)) {
			return false;
		}
		return valueA.equals(valueB);
	}
}
