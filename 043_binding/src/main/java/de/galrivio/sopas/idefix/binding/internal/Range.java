/*
 * Holds an inclusive range of comparable numbers and reports where a value lies relative to it.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.idefix.binding.api.IDFXRange;

final class Range<T extends Number & Comparable<T>> implements IDFXRange<T> {

	private T m_min;

	private T m_max;

	Range(final T min, final T max) {
		m_min = min;
		m_max = max;
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.IDFXRange#check(java.lang.Number)
	 */
	@Override public int check(final T value) {
		// Both bounds are inclusive and the minimum is checked first. For the range 1 to 10, check
		// returns a negative value for 0, a positive value for 11, and 0 for both 1 and 10. A null
		// value throws a NullPointerException.
		final int l_minCompare = value.compareTo(getMin());
		final int l_maxCompare = value.compareTo(getMax());
		if (l_minCompare < 0) {
			return l_minCompare;
		} else if (l_maxCompare > 0) {
			return l_maxCompare;
		}
		return 0;
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.IDFXRange#getMin()
	 */
	@Override public T getMin() {
		return m_min;
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.IDFXRange#getMax()
	 */
	@Override public T getMax() {
		return m_max;
	}

}
