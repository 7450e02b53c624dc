/*
 * Settings scope named broker that holds a single MODEL entry.
 */
package de.galrivio.deployment.broker.settings;

public class BrokerSettingsScope extends SingleSettingsScope
{
	private static Entity[] entities = {
			new Entity("MODEL", "MODEL", "Model", false, ""),
		};
	
	public BrokerSettingsScope()
	{
		super("broker", entities);
	}

}
