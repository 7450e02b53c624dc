/*
 * Repeats text. A null string gives null, and a count of zero or below gives an empty string.
 */
package de.galrivio.davinci.core;

public class StringUtils {

	public static String repeat(String str, int times) {
		if (str == null) {
			return null;
		}
		if (times > 0) {
			// Single-character input is built in one char array instead.
			if (str.length() == 1) {
				return repeat(str.charAt(0), times);
			}
			int len = str.length();
			// The capacity is len * times, so "ab" repeated 3 times reserves 6 chars.
			StringBuilder buf = new StringBuilder(len * times);
			for (int i = 0; i < times; i++) {
				buf.append(str);
			}
			return buf.toString();
		} else {
			return "";
		}
	}

	public static String repeat(char c, int times) {
		if (times > 0) {
			char[] buf = new char[times];
			for (int i = times - 1; i >= 0; i--) {
				buf[i] = c;
			}
			return new String(buf);
		} else {
			return "";
		}
	}
}
