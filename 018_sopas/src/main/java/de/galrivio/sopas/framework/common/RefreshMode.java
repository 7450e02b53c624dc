package de.galrivio.sopas.framework.common;

/**
 * Represents the refresh mode used for visual elements like a paramter table.
 * 
 * 
 */
public final class RefreshMode {
    /**
     * none() and event() always return these shared instances with rate -1. equals compares by
     * value, so equal instances from valueOf or the constructor still match them.
     */
    private static final RefreshMode NONE_MODE = new RefreshMode(Type.NONE, -1); 
    private static final RefreshMode EVENT_MODE = new RefreshMode(Type.EVENT, -1);

    private final Type m_type;
    private final long m_rate;

    /**
     * Returns no refresh mode.
     * 
     * @return no refresh mode
     */
    public static RefreshMode none() {
        return NONE_MODE;
    }

    /**
     * Returns event refresh mode.
     * 
     * @return event refresh mode.
     */
    public static RefreshMode event() {
        return EVENT_MODE;
    }

    /**
     * Return cyclic mode.
     * 
     * @param rate
     *            the refresh rate
     * @return cyclic mode
     */
    public static RefreshMode cyclic(long rate) {
        // Each call creates a new instance; compare with equals, not ==.
        return new RefreshMode(Type.CYCLIC, rate);
    }

    /**
     * Return timer mode.
     * 
     * @param rate
     *            the refresh rate
     * @return timer mode
     */
    public static RefreshMode timer(long rate) {
        return new RefreshMode(Type.TIMER, rate);
    }

    /**
     * @param t
     *            Type
     * @param rate
     *            refresh rate
     */
    public RefreshMode(Type t, long rate) {
        // The rate is not checked. none() and event() pass -1.
        m_type = t;
        m_rate = rate;
    }

    /**
     * @return true if no refresh mode
     */
    public boolean isNoRefresh() {
        if (m_type == Type.NONE) {
            return true;
        }
        return false;
    }

    /**
     * @return true if event mode
     */
    public boolean isEventMode() {
        if (m_type == Type.EVENT) {
            return true;
        }
        return false;
    }

    /**
     * @return true if cyclic mode
     */
    public boolean isCyclicMode() {
        if (m_type == Type.CYCLIC) {
            return true;
        }
        return false;
    }

    /**
     * @return true if timer mode
     */
    public boolean isTimerMode() {
        if (m_type == Type.TIMER) {
            return true;
        }
        return false;
    }

    /**
     * @return the refresh rate
     */
    public long getInterval() {
        return m_rate;
    }


    @Override
    public String toString() {
        String res;
        // Every mode carries its rate in the text, e.g. timer(500) gives "Timer500" and none()
        // gives "None-1", so valueOf reads it back.
        res = m_type.toString() + m_rate;
        return res;
    }

    /**
     * @param str
     *            the refresh mode string
     * @return the refresh mode object
     */
    public static final RefreshMode valueOf(String str) {
        // When the first character matches no case, the result is a timer with rate 1000. A null
        // string throws NullPointerException and an empty one throws
        // StringIndexOutOfBoundsException from charAt(0).
        Type l_type = Type.TIMER;
        long l_lRate = 1000;
        // 'N', 'T' and 'E' strip the type name and parse the rest as the rate, e.g. "Timer500"
        // gives TIMER with rate 500.
        switch (str.charAt(0)) {
        case 'N':
            l_type = Type.NONE;
            l_lRate = Long.parseLong(str.substring(Type.NONE.toString().length()));
            break;
        case 'T':
            l_type = Type.TIMER;
            l_lRate = Long.parseLong(str.substring(Type.TIMER.toString().length()));
            break;
        case 'C':
            // Only a string starting with the name as spelled in Type.CYCLIC ("Cylic") is read
            // this way. Any other 'C' string falls through to the one-letter form.
            if (str.startsWith(Type.CYCLIC.toString())) {
                l_type = Type.CYCLIC;
                l_lRate = Long.parseLong(str.substring(Type.CYCLIC.toString().length()));
                break;
            }
            /* no break */
        case 'A':
        case 'B':
        case 'D':
            // One-letter form: the letter minus 'A' is the type id and the digits after it are the
            // rate. "B250" gives NONE with 250, "C250" gives CYCLIC and "D250" gives TIMER.
            int l_mode = str.charAt(0) - 'A';
            l_lRate = Long.parseLong(str.substring(1));
            l_type = Type.forId(l_mode);
            break;
        case 'E':
            l_type = Type.EVENT;
            l_lRate = Long.parseLong(str.substring(Type.EVENT.toString().length()));
            break;
        default:
            break;
        }
        return new RefreshMode(l_type, l_lRate);
    }

    /**
     * Simple typesafe enumration for refresh mode.
     */
    public static class Type {
        /**
         * No refresh mode.
         */
        public static final Type NONE = new Type(1, "None");
        /**
         * Cyclic refresh mode.
         */
        public static final Type CYCLIC = new Type(2, "Cylic");
        /**
         * Timer refresh mode.
         */
        public static final Type TIMER = new Type(3, "Timer");
        /**
         * Event refresh mode.
         */
        public static final Type EVENT = new Type(4, "Event");

        private int m_id;
        private String m_localizedName;

        Type(int id, String name) {
            m_id = id;
            m_localizedName = name;
        }

        /**
         * @param id
         *            the refresh mode ID
         * @return the refresh mode
         */
        static Type forId(int id) {
            // Ids 1 to 4 map to the four constants; any other id throws.
            switch (id) {
            case 1:
                return NONE;
            case 2:
                return CYCLIC;
            case 3:
                return TIMER;
            case 4:
                return EVENT;
            default:
                throw new IllegalArgumentException("No type for id: " + id);
            }
        }
       
        @Override
        public String toString() {
            return m_localizedName;
        }

        /**
         * @return the numerical ID of the refresh mode
         */
        public int getId() {
            return m_id;
        }

        /**
         * @return the refresh mode name
         */
        public String getLocalizedName() {
            return m_localizedName;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RefreshMode)) {
            return false;
        } else {
            RefreshMode l_other = (RefreshMode)obj;
            // Types are compared by reference; the factories and forId only hand out the four
            // shared constants.
            if (l_other.m_rate == m_rate && l_other.m_type == m_type) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Uses the same fields as equals. For example, timer(500) hashes to 3 + 10 * 500 = 5003.
        return m_type.getId() + 10 * new Long(m_rate).hashCode();
    }

    /**
     * @return the refresh mode type
     */
    public Type getType() {
        return m_type;
    }
}
