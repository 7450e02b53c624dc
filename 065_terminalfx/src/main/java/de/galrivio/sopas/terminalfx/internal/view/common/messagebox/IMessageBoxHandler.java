package de.galrivio.sopas.terminalfx.internal.view.common.messagebox;

/**
 * Handles message boxes shown in SOPAS ET.
 */
public interface IMessageBoxHandler
{

    /**
     * Shows a message box with the given content without waiting for it to close.
     *
     * @param messageBoxContent
     *            the message box content.
     */
    void handle(MessageBoxContent messageBoxContent);

    /**
     * Show a modal message box with the given content.
     *
     * @param messageBoxContent
     *            the message box content.
     * @return the retrieved message option of the message box.
     */
    MessageOption handleAndWait(MessageBoxContent messageBoxContent);

    <T extends Enum<T>> T handleAndWait(DecisionBoxContent<T> messageBoxContent);
}
