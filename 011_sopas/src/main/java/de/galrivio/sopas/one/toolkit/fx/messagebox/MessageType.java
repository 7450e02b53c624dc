package de.galrivio.sopas.one.toolkit.fx.messagebox;

/**
 * Represents the type of a message.
 *
 */
public enum MessageType
{
    /** Information message. Possible options: OK. Optinoal: SILENT */
    INFO,
    /** Error message. Possible options: OK */
    ERROR,
    /** Warning message. Possible options: YES/NO or OK */
    WARNING,
    /** Question message. Possible options: YES/NO/CANCEL. Optinoal: SILENT */
    QUESTION
}
