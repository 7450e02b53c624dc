/*
 * Static argument checks that pass valid input through and throw IllegalArgumentException
 * otherwise.
 */
package de.galrivio.sopas.one.cloudservices.provider.utils;

import java.util.Objects;

public class Preconditions {

	private Preconditions() {
	}

	public static String notEmpty(String testee) {
		// Null raises NullPointerException before the emptiness test runs.
		if (Objects.requireNonNull(testee).isEmpty())
			throw new IllegalArgumentException("Empty string");
		return testee;
	}

	public static void greaterOrEqualTo(long input, long minValue) {
		if (input < minValue)
			throw new IllegalArgumentException(input + " must be greater or equal than " + minValue);
	}
}
