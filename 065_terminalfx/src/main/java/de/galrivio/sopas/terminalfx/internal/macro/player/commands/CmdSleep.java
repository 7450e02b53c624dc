/*
 * Macro command of type SLEEP holding a delay in milliseconds.
 */
package de.galrivio.sopas.terminalfx.internal.macro.player.commands;

public class CmdSleep extends AbstractCmdWithParam<Long>
{
    CmdSleep(Long timeInMs)
    {
        super(CommandType.SLEEP, timeInMs);
    }
}
