/*
 * Operation kinds that a macro command reports through getOperationType.
 */
package de.galrivio.sopas.terminalfx.internal.macro.player.commands;

public enum CommandType
{
    SEND_TELEGRAM, GOTO_START, WAIT_FOR_RESPONSE, PAUSE, SLEEP, BEGIN_LOOP, END_LOOP
}
