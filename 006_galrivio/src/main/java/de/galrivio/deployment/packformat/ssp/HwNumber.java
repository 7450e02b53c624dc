/*
 * Holds an eight-character hardware number. It keeps the original text for display and the parsed
 * int value for equality, hashing and ordering, so texts with the same value are equal.
 */
package de.galrivio.deployment.packformat.ssp;

/**
 * Hardware number of an SSP file.
 * Fixed length is 8 digits.
 * */
public final class HwNumber implements Comparable<HwNumber> {
	private static final int LENGTH = 8;
	
	private final int m_number;
	private final String m_string;
	
	public HwNumber(final String s) {
		// Length is checked on the text, so "00001234" is accepted while "1234" is rejected,
		// although both parse to 1234.
		if(s.length() != LENGTH) {
			throw new IllegalArgumentException();
		}
		this.m_string = s;
		this.m_number = Integer.parseInt(s);
		// parseInt accepts a leading sign, so a text such as "-1234567" passes the length check
		// and is rejected here.
		if(this.m_number < 0) {
			throw new IllegalArgumentException();
		}
	}
	
	public int getNumber() {
		return this.m_number;
	}
	
	public String toString() {
		return this.m_string;
	}
	
	public int hashCode() {
		return getNumber();
	}
	
	public boolean equals(final Object obj) {
		if(obj == null || !(obj instanceof HwNumber)) {
			return false;
		}
		return getNumber() == ((HwNumber)obj).getNumber();
	}

	public int compareTo(final HwNumber o) {
		return Integer.valueOf(getNumber()).compareTo(Integer.valueOf(o.getNumber()));
	}
}
