/*
 * Supplies the device description for one database ident. It looks in the shared DescriptionCache
 * first, and otherwise parses the package file the database holds for that ident. A parsed result
 * is put back into the cache, so a later call for the same ident returns the cached object. The
 * ident field is open to subclasses, which may set it before calling getDescription here.
 */
package de.galrivio.sopas.framework.sdd.provider;

import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.DeviceDescriptionFilter;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * {@linkplain DescriptionProvider} that searches for a device in a database described by an {@linkplain Ident}.
 *
 */
public class DatabaseDescriptionProvider extends DescriptionProvider
{
    protected final IDeviceDatabase m_database;
    /**
     * Not final, because it is the key for both the cache lookup and the package file lookup, and
     * subclasses replace it per request.
     */
    protected Ident m_ident;
    private final DescriptionCache  m_cache;

    public DatabaseDescriptionProvider(final DescriptionCache cache, final IDeviceDatabase db, final Ident ident)
    {
        m_cache = cache;
        m_database = db;
        m_ident = ident;
    }

    public IDeviceDescription getDescription(final IDeviceInfo deviceInfo, final ISDDReader sddReader) throws IOException
    {
        // get cached description
        final IDeviceDescription l_ret = m_cache.getDescription(m_ident);
        if (l_ret != null)
        {
            return l_ret;
        }

        // load new description and put to cache
        final File l_sddFile = m_database.getPackageFile(m_ident);
        // A null file means the database has no package for this ident, which leads to the
        // IOException below.
        if (l_sddFile != null)
        {
            // createFromSDD returns a list, so the filter keeps only descriptions whose name and
            // version both equal the ident's. The first one kept is cached and returned.
            final List<IDeviceDescription> l_dds = createFromSDD(l_sddFile.toURI().toURL(), new DeviceDescriptionFilter()
            {
                public boolean accept(final IDeviceIdent ident)
                {
                    if ((m_ident.getName().equals(ident.getName())) && (m_ident.getVersion().equals(ident.getVersion())))
                    {
                        return true;
                    }
                    return false;
                }
            });
            final IDeviceDescription l_deviceDescription = l_dds.get(0);
            m_cache.put(m_ident, l_deviceDescription);
            return l_deviceDescription;
        }

        throw new IOException("Device description not available");
    }

}
