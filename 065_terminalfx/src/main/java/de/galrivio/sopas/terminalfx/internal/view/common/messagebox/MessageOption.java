package de.galrivio.sopas.terminalfx.internal.view.common.messagebox;

/**
 * Availble options for modal {@link MessageBox} windows.
 */
public enum MessageOption
{
    /**
     * Confirmation option of a {@link MessageType#INFO} or {@link MessageType#ERROR} requiring no other ways to interact.
     */
    OK,
    /**
     * Reference to the positively answered question ending in acceptance.
     */
    YES,
    /**
     * Reference to the negatively answered question ending in denial.
     */
    NO,
    /**
     * Reference to an aborted question ending.
     */
    CANCEL
}
