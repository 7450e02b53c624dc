/*
 * Receiver for MessageLogRecord instances, each handed over through log.
 */
package de.galrivio.sopas.framework.common.messagelog;

public interface IMessageLog
{
   void log(MessageLogRecord p_messageLog);
}
