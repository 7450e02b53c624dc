package de.galrivio.sopas.terminalfx.api;

/**
 * A listener to terminal events. Attach to an {@link ITerminal} to get notified in various situations such as
 * before closing dirty terminals.
 * 
 */
public interface ITerminalListener
{
    /**
     * The terminal is about to get closed, either by user action or by program.
     */
    default void terminalClosing()
    {
    }

    /**
     * The terminal has been closed.
     */
    default void terminalClosed()
    {
    }
}
