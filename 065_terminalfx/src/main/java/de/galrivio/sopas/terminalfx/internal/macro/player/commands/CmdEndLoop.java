/*
 * Parameterless macro command carrying only the END_LOOP operation type.
 */
package de.galrivio.sopas.terminalfx.internal.macro.player.commands;

class CmdEndLoop extends AbstractCmd
{
    public CmdEndLoop()
    {
        super(CommandType.END_LOOP);
    }
}
