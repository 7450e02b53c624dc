/*
 * Outcome that closeTerminal reports: whether closing went ahead or was cancelled.
 */
package de.galrivio.sopas.terminalfx.api;

public enum TerminalCloseResult
{
    OK, CANCELLED
}
