/*
 * Lets value-log listeners be attached to and detached from a loggable item.
 */
package de.galrivio.sopas.framework.core.device.model;

public interface ILoggable {

	public abstract void addValueLogListener(IValueLogListener listener);

	public abstract void removeValueLogListener(IValueLogListener listener);

}
