/*
 * Turns the integer a device answers to a switch of the change-default-password dialog state into
 * a constant. fromValue scans the constants and falls back to UNKNOWN instead of throwing on an
 * unexpected number.
 */
package de.galrivio.sopas.device.api;

/**
 * The answer of the CoLa 2 method SwitchChangeDefaultPasswordDialogState, which switches whether a
 * client is asked to change the default password of a user level.
 */
public enum Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse {
    /** The dialog state was switched; as for the other user level methods, 0 means success. */
    CHANGE_PW_DIALOG_STATE_CHANGED(0),
    /** The device refused to switch the dialog state. */
    CHANGE_PW_DIALOG_STATE_NOT_CHANGED(1),
    /** The device gave an answer this client does not know. */
    UNKNOWN(-1);

    private final int m_value;

    private Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse(final int value) {
        m_value = value;
    }

    /**
     * @return the value of the response in the device's answer
     */
    public int getValue() {
        return m_value;
    }

    /**
     * @param value the value of the response in the device's answer
     * @return the matching response, {@link #UNKNOWN} for any other value
     */
    public static Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse fromValue(final int value) {
        // Example: 0 gives CHANGE_PW_DIALOG_STATE_CHANGED, 1 gives
        // CHANGE_PW_DIALOG_STATE_NOT_CHANGED, and 2 gives UNKNOWN. Because UNKNOWN's getValue is
        // -1, converting back does not restore the original 2.
        for (Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse l_response : values()) {
            if (l_response.m_value == value) {
                return l_response;
            }
        }
        return UNKNOWN;
    }
}
