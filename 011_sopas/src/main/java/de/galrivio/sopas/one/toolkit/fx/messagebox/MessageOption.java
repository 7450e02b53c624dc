package de.galrivio.sopas.one.toolkit.fx.messagebox;

/**
 * Represents the option of a message.
 *
 */
public enum MessageOption
{
    /** Valid on all {@link MessageType}. */
    OK,
    /** Valid on {@link MessageType#QUESTION}. Dialog is only closed when answered */
    YES,
    /** Valid on {@link MessageType#QUESTION}. Dialog is only closed when answered */
    NO,
    /** Valid on {@link MessageType#QUESTION}. Dialog is always closed */
    CANCEL
}
