/*
 * Reuses SEND_TELEGRAM, and only its class marks the text as hex.
 */
package de.galrivio.sopas.terminalfx.internal.macro.player.commands;

public class CmdSendHexTelegram extends CmdSendTelegram
{
    CmdSendHexTelegram(String telegramData)
    {
        super(telegramData);
    }
}
