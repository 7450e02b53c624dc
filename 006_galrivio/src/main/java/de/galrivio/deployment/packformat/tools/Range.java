/*
 * Closed interval of longs, inclusive at both ends. expand only ever widens it to cover a value.
 * toString prints both ends as eight hex digits.
 */
package de.galrivio.deployment.packformat.tools;

public class Range {

	private long _min = 0;
	private long _max = 0;

	public Range(long min, long max) {
		_min = min;
		_max = max;
	}

	public boolean isIn(long t) {
		return ((_min <= t) && (t <= _max));
	}

	public long getMin() {
		return _min;
	}

	public long getMax() {
		return _max;
	}

	public void expand(long val) {
		if (val > _max) {
			_max = val;
		}
		if (val < _min) {
			_min = val;
		}
	}

	@Override
	public String toString() {
		return Format(Long.toHexString(_min)) + "-" + Format(Long.toHexString(_max));
	}

	/**
	 * Pads to eight digits or keeps the last eight: 0x1a gives "0000001a", and -1 gives
	 * "ffffffff".
	 */
	private String Format(String hexString) {
		String res = hexString;
		int len = hexString.length();
		if (len < 8) {
			res = "00000000".substring(len) + hexString;
		} else if (len > 8) {
			res = (String) hexString.subSequence(len - 8, len);
		}
		return res;
	}
}
