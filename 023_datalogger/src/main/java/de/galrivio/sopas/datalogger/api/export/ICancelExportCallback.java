/*
 * Lets a blocking export poll whether cancellation has been requested.
 */
package de.galrivio.sopas.datalogger.api.export;

public interface ICancelExportCallback
{
	boolean isCancelled();
}
