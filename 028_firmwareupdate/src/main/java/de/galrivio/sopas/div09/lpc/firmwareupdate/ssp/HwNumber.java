/*
 * Wraps an eight-character numeric hardware number and keeps both its text and its int value.
 * Equality, hashing and ordering use only the int value, which is what HwRange relies on to
 * compare bounds and test whether a range contains a number.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

/**
 * This class is used to denote a hardware number. In the SSP header,
 * the <tt>hwUpdateNumber:</tt> keyword has a list of <tt>HwNumber</tt>
 * to decide if the file can be used for an update or not. A <tt>HwUpdateNumber</tt>
 * has always 8 digits.
 */
public final class HwNumber implements Comparable<HwNumber> {
    private static final int LENGTH = 8; // in characters

    private final int m_number;
    private final String m_string;

    public HwNumber(String s) {
        if (s.length() != LENGTH)
            throw new IllegalArgumentException();

        m_string = s;
        // "00012345" becomes 12345 here, while toString still returns "00012345". A non-numeric
        // string makes parseInt throw NumberFormatException.
        m_number = Integer.parseInt(s);

        // An eight-character negative string such as "-1234567" parses but is rejected here.
        if (m_number < 0)
            throw new IllegalArgumentException();
    }

    public int getNumber() {
        return m_number;
    }

    @Override
    public String toString() {
        return m_string;
    }

    @Override
    public int hashCode() {
        return getNumber();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof HwNumber))
            return false;

        if (this.getNumber() == ((HwNumber) obj).getNumber())
            return true;

        return false;
    }

    @Override
    public int compareTo(HwNumber o) {
        return Integer.valueOf(getNumber()).compareTo(o.getNumber());
    }
}
