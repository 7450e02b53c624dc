package de.galrivio.sopas.terminalfx.internal.view.common.messagebox;

/**
 * The style of a modal {@link MessageBox} window.
 */
public enum MessageType
{
    /**
     * General info popups. They can contain any message.
     */
    INFO,
    /**
     * Error popups. They can contain details and an reference to the {@link Throwable}.
     */
    ERROR,
    /**
     * Warning popups. They can contain details.
     */
    WARNING,
    /**
     * A question popup. It can be answered once via {@link MessageOption}s.
     */
    QUESTION;
}
