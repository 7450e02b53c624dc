package de.galrivio.sopas.framework.common.util;

/**
 * Time stamp based unique identifier.
 */
public final class UID {
    /** Milliseconds from 1970-1-1 to 2000-1-1 (from System.currentTimeMillis()). */
    private static final long MILLIS_FOR_2000_1_1_00_00_00 = 946684800000L;

    private static final Object LOCK = new Object();

    /**
     * Holds the last millisecond handed out, shared by all instances and guarded by LOCK.
     */
    private static long ms_lastTime = 0l;

    /**
     * Generates a time stamp based UID. It is ensured that the same UID is not generated twice in a millisecond. This method requires accurate clocks.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SWL_SLEEP_WITH_LOCK_HELD")
    public UID() {
        // The loop sleeps in 1 ms steps until the clock differs from the last value, giving at
        // most one UID per millisecond in this JVM. Only the last value is compared, so a clock
        // set backwards can repeat older values. Interrupts are swallowed and the loop continues.
        synchronized (LOCK) {
            do {
                long l_now = System.currentTimeMillis();
                if (l_now != ms_lastTime) {
                    ms_lastTime = l_now;
                    // The value counts milliseconds since 2000-01-01 UTC. A clock reading of
                    // 946684801000 gives 1000, shown as "3e8".
                    m_value = l_now - MILLIS_FOR_2000_1_1_00_00_00;
                    break;
                }
                try {
                    Thread.sleep(1L);
                } catch (java.lang.InterruptedException e) {} 
            } while (true);
        }
    }

    /**
     * Creates an UID with a given value.
     * 
     * @param value
     *            UID value
     */
    private UID(long value) {
        m_value = value;
    }

    /**
     * Creates an object from a String, which has been reported from {@link UID#toString()}.
     * 
     * @param value
     *            a string {@code 0-9a-f.} results unspecified.
     */
    public static final UID valueOf(String value) {
        // This is the inverse of toString. Long.parseLong throws NumberFormatException for non-hex
        // input or values beyond the signed long range.
        return new UID(Long.parseLong(value, 16));
    }

    /**
     * Creates an object from a long.
     * 
     * @param uid
     *            uid
     */
    public static UID valueOf(Long uid) {
        // Unboxing a null argument throws NullPointerException.
        return new UID(uid);
    }

    /** The special value. */
    private final long m_value;

    public long getValue() {
        return m_value;
    }

    /**
     * @return a String of digits and letters a~f suitable for filenames.
     */
    @Override
    public String toString() {
        return Long.toHexString(m_value);
    }

    /**
     * Provides a hash code for this uid
     * 
     * @return a hash code for this uid (which is cut down from long to int)
     */
    @Override
    public int hashCode() {
        // Folds the high and low 32 bits together, like Long.hashCode, so equal values always hash
        // alike.
        return (int) (m_value ^ (m_value >>> 32));
    }

    /**
     * Checks whether given object is equal to that.
     * 
     * @param obj
     *            the object to compare
     * 
     * @return <code>true</code> if given object represents the same uid, <code>false</code> otherwise
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof UID && m_value == ((UID) obj).m_value;
    }
}
