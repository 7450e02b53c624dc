/*
 * Turns the integer a device reports for a user level's password state into a constant. fromValue
 * scans the constants in declaration order and falls back to UNKNOWN, so an unexpected number
 * never throws.
 */
package de.galrivio.sopas.device.api;

/**
 * The state of the password of a user level, as the CoLa 2 method GetUserLevelPasswordState
 * reports it.
 */
public enum Cola2UserLevelPasswordState {
    /** The user level has a password of its own. */
    PASSWORD_IS_NOT_DEFAULT(0),
    /** The user level still has its default password. */
    PASSWORD_IS_DEFAULT(1),
    /** The device reported a state this client does not know. */
    UNKNOWN(-1);

    private final int m_value;

    private Cola2UserLevelPasswordState(final int value) {
        m_value = value;
    }

    /**
     * @return the value of the state in the device's answer
     */
    public int getValue() {
        return m_value;
    }

    /**
     * @param value the value of the state in the device's answer
     * @return the matching state, {@link #UNKNOWN} for any other value
     */
    public static Cola2UserLevelPasswordState fromValue(final int value) {
        // Example: 1 gives PASSWORD_IS_DEFAULT, and 7 matches nothing and gives UNKNOWN. A
        // reported -1 also ends at UNKNOWN, because that is UNKNOWN's own value.
        for (Cola2UserLevelPasswordState l_state : values()) {
            if (l_state.m_value == value) {
                return l_state;
            }
        }
        return UNKNOWN;
    }
}
