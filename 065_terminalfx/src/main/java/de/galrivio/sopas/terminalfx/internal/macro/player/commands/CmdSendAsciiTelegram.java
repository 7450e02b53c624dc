/*
 * Reuses SEND_TELEGRAM, and only its class marks the text as ASCII.
 */
package de.galrivio.sopas.terminalfx.internal.macro.player.commands;

public class CmdSendAsciiTelegram extends CmdSendTelegram
{
    CmdSendAsciiTelegram(String telegramData)
    {
        super(telegramData);
    }
}
