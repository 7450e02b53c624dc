/*
 * Closed numeric interval; the constructor orders its bounds by doubleValue, so the two arguments
 * may come in either order.
 */
package de.galrivio.davinci.core;

public class Range<T extends Number> {

	private T _min;
	private T _max;

	public Range(T a, T b) {
		if (a.doubleValue() > b.doubleValue()) {
			_min = b;
			_max = a;
		} else {
			_min = a;
			_max = b;
		}
	}

	public T getMin() {
		return _min;
	}

	public T getMax() {
		return _max;
	}

	/**
	 * Both ends are inclusive: Range(5, 2).isIn(2) and isIn(5) are both true.
	 */
	public boolean isIn(T val) {
		if (_min.doubleValue() <= val.doubleValue() && val.doubleValue() <= _max.doubleValue()) {
			return true;
		} else {
			return false;
		}
	}

}
