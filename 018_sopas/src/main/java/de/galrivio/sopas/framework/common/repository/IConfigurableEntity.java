package de.galrivio.sopas.framework.common.repository;

import java.util.Map;

/**
 * Interface for Package Entities requiring a string based configuration.
 * The configuration can be loaded and saved to the settings registry
 * with {@link #loadConfig()} and {@link #saveConfig()}.
 */
public interface IConfigurableEntity
      extends IPackageEntity
{

    /**
     * Has the config been modified?
     */
    boolean isConfigModified();
    

    /**
     * Retreive an (unmodifiable) config map.
     * @return The config map.
     */
    Map<String, String> getConfig();
    
    /**
     * Set a config map.
     * @param p_newConfig The new config.
     */
    void setConfig(Map<String, String> p_newConfig);

    /**
     * Load the configuration from the settings.
     */
    void loadConfig();


    /**
     * Save the configuration to the settings.
     */
    void saveConfig();
}
