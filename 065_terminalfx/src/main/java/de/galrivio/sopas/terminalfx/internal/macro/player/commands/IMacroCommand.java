/*
 * Common type for macro commands, each identified by its CommandType.
 */
package de.galrivio.sopas.terminalfx.internal.macro.player.commands;

public interface IMacroCommand
{
    public CommandType getOperationType();
}
