/*
 * Declares a broker that is composed from a connection type, source and user interface, given
 * connection settings, and started.
 */
package de.galrivio.deployment.broker;

import de.galrivio.deployment.broker.settings.SettingsScope;

public interface Broker
{
	public abstract void compose(String connectionType, Source source,
			UserInterface ui);

	public abstract void start();

	public abstract void initConnection(SettingsScope settings);

}
