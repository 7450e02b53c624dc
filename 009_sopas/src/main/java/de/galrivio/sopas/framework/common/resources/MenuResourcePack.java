package de.galrivio.sopas.framework.common.resources;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.resources.menuparser.MenuDigester;
import de.galrivio.sopas.framework.common.variant.IVariantFilter;
import de.galrivio.sopas.framework.frontend.menu.IMenuInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

/**
 * This class is a adapter for the {@link Resources}. It loads the
 * menu resource.
 * 
 */
public class MenuResourcePack extends ResourcePack {

    /**
     * The usual logger for the Menu classes.
     */
    private static final Logger LOGGER = Logger.getLogger(MenuResourcePack.class.getName());

    /**
     * The type for the menu resource pack.
     */
    public static final String TYPE = "MENU";

    /** The package entity owning this menu */
    private final IPackageEntity m_owner;

    /** The URL of the menu menu.xml */
    private final URL m_url;

    /** The object containing the information of the menu */
    private MenuDigester m_menuDigester;

    /**
     * Indicates that a device related menu is defined
     */
    private final boolean m_deviceRelated;

    /**
     * Creates a new instance that fetches a menu definition at the given
     * location. The menu will be not related to a device.
     * 
     * @param url
     *            the URL from which this menu can be found (menu.xml)
     */
    public MenuResourcePack(URL url) {
        // Without an owner there is no variant filter, so the menu is parsed unfiltered.
        this(url, false);
    }

    /**
     * Creates a new instance that fetches a menu definition at the given
     * location.
     * 
     * @param url
     *            the URL from which this menu can be found (menu.xml)
     * @param deviceRelated
     *            <code>true</code> if this menu relates to a device
     */
    public MenuResourcePack(URL url, boolean deviceRelated) {
        m_owner = null;
        m_url = url;
        m_deviceRelated = deviceRelated;
    }

    /**
     * Creates a new instance that fetches a menu definition at the given
     * location. The menu is known to be not device dependent.
     * 
     * @param url
     *            the URL from which this menu can be found (menu.xml)
     * @param packageEntity
     *            the owning package entity
     */
    public MenuResourcePack(URL url, IPackageEntity packageEntity) {
        this(url, packageEntity, false);
    }

    /**
     * Creates a new instance that fetches a menu definition at the given
     * location.
     * 
     * @param url
     *            the URL from which this menu can be found (menu.xml)
     * @param packageEntity
     *            the owning package entity
     * @param deviceRelated
     *            <code>true</code> if this menu relates to a device
     */
    public MenuResourcePack(URL url, IPackageEntity packageEntity, boolean deviceRelated) {
        m_owner = packageEntity;
        m_url = url;
        m_deviceRelated = deviceRelated;
    }

    /**
     * Creates the menu digester.
     * 
     * @return the newly parsed digester
     * @throws IOException
     *             if errors occur
     * @throws SAXException
     *             errors on parsing occurs
     */
    private MenuDigester initMenuDigester() throws IOException, SAXException {
        // The digester receives the open stream. This method does not close it.
        InputStream in = m_url.openStream();

        // fetch the variant filter...
        IVariantFilter l_filter = null;
        // The variant filter comes from the owning package. With no owner, null is passed.
        if (m_owner != null) {
            // The extender registered as "VariantFilter" must implement IVariantFilter, or this
            // cast fails.
            l_filter = (IVariantFilter) m_owner.getExtender("VariantFilter");
        }
        return new MenuDigester(in, m_owner, l_filter, m_deviceRelated);
    }

    public String getType() {
        return TYPE;
    }

    public Object getResource(String key) throws MissingResourceException {
        // initialize the menu digester if not done already
        IMenuInfo l_menuInfo = null;
        // The menu file is parsed on the first lookup only. After a failure the field stays null,
        // so the next lookup parses again.
        if (m_menuDigester == null) {
            try {
                m_menuDigester = initMenuDigester();
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "Error reading the menu information from " + m_url + "}.", e);
                // I/O and parse errors both surface as MissingResourceException, with the URL as
                // key and no class name.
                throw new MissingResourceException("Error reading menu definition", null, m_url.toString());
            } catch (SAXException e) {
                LOGGER.log(Level.SEVERE, "Error parsing the menu information from " + m_url + "}.", e);
                throw new MissingResourceException("Error parsing menu definition", null, m_url.toString());
            }
        }
        if (m_menuDigester != null) {
            // Every key is answered from the same parsed menu.
            l_menuInfo = m_menuDigester.getMenuInfoByIdent(key);
        }
        return l_menuInfo;
    }
}
