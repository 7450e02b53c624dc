package de.galrivio.sopas.one.cloudservices.api.configcloud2;

import java.util.UUID;

/**
 * This is the stored configuration in the asset hub.
 */
public interface IConfiguration
{

	IConfigurationType getConfigurationType();

	String getCreatorId();

	String getConfigId();

	String getName();

	/**
	 * A UUID-typed identifier, separate from the string returned by getConfigId.
	 */
	UUID getUuid();

}
