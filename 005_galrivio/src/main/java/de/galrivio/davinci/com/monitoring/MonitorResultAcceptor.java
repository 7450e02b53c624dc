/*
 * Declares a source from which one MonitorResult can be read.
 */
package de.galrivio.davinci.com.monitoring;

public interface MonitorResultAcceptor {
	public MonitorResult readMonitorResult();
}
