/*
 * Parameterless macro command carrying only the PAUSE operation type.
 */
package de.galrivio.sopas.terminalfx.internal.macro.player.commands;

class CmdPause extends AbstractCmd
{
    public CmdPause()
    {
        super(CommandType.PAUSE);
    }
}
