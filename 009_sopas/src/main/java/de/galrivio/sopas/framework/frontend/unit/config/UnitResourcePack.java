/*
 * Loads a package's unit specification into a UnitConfig and serves that config as the only
 * resource, under IUnitConfig.KEY_UNIT_CONFIG. Loading opens the named resource through the
 * package entity, parses it with XmlPullParseContext, wraps the resulting context in a UnitConfig,
 * and switches the config to the application's global unit system.
 */
package de.galrivio.sopas.framework.frontend.unit.config;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.repository.IRepositoryAware;
import de.galrivio.sopas.framework.common.resources.BeanResourcePack;
import de.galrivio.sopas.framework.frontend.services.interfaces.IUnitSwitch;
import de.galrivio.sopas.framework.frontend.unit.config.xml.XmlPullParseContext;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;
import de.galrivio.sopas.utils.Assert;

import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resource pack for unit configurations.
 */
public class UnitResourcePack extends BeanResourcePack implements IRepositoryAware
{
    private static final Logger LOGGER = Logger.getLogger(UnitResourcePack.class.getName());
    private static final String UNITSPEC_PROP_NAME = "UnitSpec";

	/**
	 * Null until a specification has been loaded; the ClassLoader constructor leaves it null.
	 */
	protected UnitConfig m_unitConfig;

    /**
     * Constructs an empty resource pack.
     */
    public UnitResourcePack(final ClassLoader classLoader)
    {
        super(classLoader);
    }


    /**
     * Constructs the resource pack and loads the unit specification from the package entity.
     */
    public UnitResourcePack(final String baseUnitSpecFilePath, final IPackageEntity packageEntity)
    {
		super(packageEntity.getClassLoader());
		// Loads eagerly, so a missing or unparsable specification makes construction throw
		// MissingResourceException.
		initImpl(baseUnitSpecFilePath, packageEntity);
    }


    public void initialize(final IPackageEntity packageEntity) throws MissingResourceException
    {
    	Assert.evalAssertion(false, "Should not be called any more!");
		// Here the resource name comes from the package's UnitSpec property.
		final String l_resourceName = packageEntity.getProperty(UNITSPEC_PROP_NAME);
		initImpl(l_resourceName, packageEntity);
    }


	/**
	 * No resource name, no stream or no parse context each log a warning naming the package and
	 * throw MissingResourceException, leaving m_unitConfig unchanged.
	 */
	private void initImpl(final String resourceName, final IPackageEntity packageEntity)
	{
		if (resourceName != null)
		{
			final InputStream l_inputStream = packageEntity.getResourceAsStream(resourceName);
			if (l_inputStream == null)
			{
				LOGGER.log(Level.WARNING, "Error loading unit resources for {0}.", packageEntity.getName());
				throw new MissingResourceException("Error loading unit resources", null, null);
			}

			final IParseContext l_context = XmlPullParseContext.parseUnitXML(l_inputStream, packageEntity);
			if (l_context == null)
			{
				LOGGER.log(Level.WARNING, "Error parsing unit resources for {0}.", packageEntity.getName());
				throw new MissingResourceException("Error loading unit resources", null, null);
			}

			m_unitConfig = new UnitConfig(l_context);

			// The global system comes from the UnitSwitch bean; setUnitSystem replaces it with the
			// context default when the context's supported list does not contain it.
			final IUnitSystem l_globalUnitSystem =   AppContext.getBean("UnitSwitch", IUnitSwitch.class).getGlobalUnitSystem();

			//set the global unit system or default system
			m_unitConfig.setUnitSystem(l_globalUnitSystem);
		}
		else
		{
			LOGGER.log(Level.WARNING, "No {0} defined for {1}.", new Object[] {UNITSPEC_PROP_NAME, packageEntity.getName()});
			throw new MissingResourceException("Error loading unit resources", null, null);
		}
	}


    public Object getResource(final String key) throws MissingResourceException
    {
        // Any other key throws MissingResourceException carrying the key; this key returns
        // m_unitConfig even while it is still null.
        if (IUnitConfig.KEY_UNIT_CONFIG.equals(key))
        {
            return m_unitConfig;
        }
        throw new MissingResourceException("missing resource", null, key);
    }
}
