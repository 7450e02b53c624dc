/*
 * Macro command of type SEND_TELEGRAM whose String parameter is the telegram text.
 */
package de.galrivio.sopas.terminalfx.internal.macro.player.commands;

public class CmdSendTelegram extends AbstractCmdWithParam<String>
{
    CmdSendTelegram(String telegramData)
    {
        super(CommandType.SEND_TELEGRAM, telegramData);
    }
}
