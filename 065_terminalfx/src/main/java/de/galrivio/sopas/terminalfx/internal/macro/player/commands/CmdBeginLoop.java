/*
 * Macro command of type BEGIN_LOOP holding the loop's repeat count.
 */
package de.galrivio.sopas.terminalfx.internal.macro.player.commands;

public class CmdBeginLoop extends AbstractCmdWithParam<Integer>
{
    CmdBeginLoop(Integer repeatCount)
    {
        super(CommandType.BEGIN_LOOP, repeatCount);
    }
}
