package de.galrivio.sopas.framework.common.messagelog;

/**
 * Base type accepted by IMessageLog.log; it carries no data of its own.
 */
public class MessageLogRecord
{
   // currently only a placeholder, specializations need to export message data.
}
