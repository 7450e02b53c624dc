/*
 * Parameterless macro command carrying only the GOTO_START operation type.
 */
package de.galrivio.sopas.terminalfx.internal.macro.player.commands;

class CmdGotoStart extends AbstractCmd
{
    public CmdGotoStart()
    {
        super(CommandType.GOTO_START);
    }
}
