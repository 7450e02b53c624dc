package de.galrivio.sopas.one.cloudservices.api.configcloud2;

/**
 * The type of the configuration.
 */
public interface IConfigurationType
{

}
