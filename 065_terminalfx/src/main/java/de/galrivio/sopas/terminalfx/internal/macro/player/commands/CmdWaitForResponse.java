/*
 * Macro command of type WAIT_FOR_RESPONSE holding a timeout in milliseconds.
 */
package de.galrivio.sopas.terminalfx.internal.macro.player.commands;

public class CmdWaitForResponse extends AbstractCmdWithParam<Long>
{
    CmdWaitForResponse(Long timeoutInMs)
    {
        super(CommandType.WAIT_FOR_RESPONSE, timeoutInMs);
    }
}
