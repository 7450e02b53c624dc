/*
 * logError has an empty body, so each error passed to it is dropped.
 */
package de.galrivio.sopas.device.integration.internal;

public class InternalLog
{
	public void logError(Throwable error)
	{}
}
