package de.galrivio.sopas.framework.common.repository;

import de.galrivio.sopas.preferences.ETPrefs;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for configurable package entities.
 */
public abstract class ConfigurableEntityBase
        extends PackageEntityBase
        implements IConfigurableEntity
{
    // === fields =========================================================================

    private static final Logger LOG = Logger.getLogger(ConfigurableEntityBase.class.getName());

    /** Path to store the config maps. */
    private String m_settingsRoot;
    /** Has the config been modified? */
    private boolean m_modified = false;
    /** The configuration map, unmodifiable. */
    private Map<String, String> m_config = null;

    // === implement base entity ==========================================================

    protected void initialize(String p_configRoot, PackageEntityHelper p_helper)
    {
        super.initialize(p_helper);
        // The settings path is the root plus the entity name: root "cfg" and name "Scanner" give
        // "cfg/Scanner".
        m_settingsRoot = p_configRoot + "/" + getName();
    }

    @Override
    public void terminate()
    {
        // Only warns. The modified configuration is not written.
        if (isConfigModified())
        {
            LOG.log(Level.WARNING,
                    "Exiting Entity {0} without saving modified configuration.",
                    getName());
        }
        super.terminate();
    }

    // === implement configurable ========================================================

    /**
     * Called when the configuration is changed. Default implementation does nothing. 
     * @param p_newConfig The new configuration.
     */
    protected void configChanged(Map<String, String> p_newConfig)
    {
    }

    /**
     * Create the default configuration. Used when no configuration has been set yet.
     * @return The default configuration.
     */
    protected abstract Map<String, String> getDefaultConfig();

    /** Has the config been modified? */
    public final boolean isConfigModified()
    {
        return m_modified;
    }

    /**
     * Retreive an (unmodifiable) config map.
     * @return The config map.
     */
    public final Map<String, String> getConfig()
    {
        // Built from getDefaultConfig() on first access. The default map is wrapped, not copied,
        // so later changes to it stay visible through the wrapper.
        if (m_config == null)
        {
            Map<String, String> l_tmpConfig = getDefaultConfig();
            m_config = Collections.unmodifiableMap(l_tmpConfig);
        }
        return m_config;
    }

    /**
     * Set a config map.
     * @param p_newConfig The new config. It is copied.
     */
    public final void setConfig(Map<String, String> p_newConfig)
    {
        // An equal map does nothing: the modified flag is untouched and configChanged is not
        // called. Otherwise p_newConfig is copied, so later changes to it do not show.
        if (!getConfig().equals(p_newConfig))
        {
            Map<String, String> l_tmpConfig = new HashMap<String, String>(p_newConfig);
            m_config = Collections.unmodifiableMap(l_tmpConfig);
            m_modified = true;
            // configChanged receives the unmodifiable copy after the modified flag has been set.
            configChanged(getConfig());
        }
    }

    /**
     * Load the configuration from the settings.
     */
    public final void loadConfig()
    {
        Map<String, String> l_newConfig = ETPrefs.getUserMap(m_settingsRoot, getConfig());
        // Only a differing map replaces the config and clears the flag. If the loaded values equal
        // the current ones, a pending modified flag stays set.
        if (!getConfig().equals(l_newConfig))
        {
            // Wrapped, not copied: the map from ETPrefs backs the config directly.
            m_config = Collections.unmodifiableMap(l_newConfig);
            m_modified = false;
            configChanged(getConfig());
        }
    }

    /**
     * Save the configuration to the settings.
     */
    public final void saveConfig()
    {
        // Clears the flag even if nothing changed. Writes the default config if none was set yet.
        ETPrefs.setUserMap(m_settingsRoot, getConfig());
        m_modified = false;
    }

}
