package de.galrivio.sopas.fxdialogs;

/**
 * An enum for the result of a user decision in a dialog.
 */
public enum DialogOption
{
    /** The OK option button was pressed. */
    OK,
    /** The Yes option button was pressed. */
    YES,
    /** The No option button was pressed. */
    NO,
    /** The Cancel option button was pressed. */
    CANCEL
}
