/*
 * Extends the basic description cache with two rules driven by the device database. First, put can
 * skip caching for a device, based on a database property. Second, entries whose idents are no
 * longer available are evicted when the database reports an update. The constructor registers the
 * cache as a database listener, so eviction runs through databaseUpdated without callers
 * triggering it.
 */
package de.galrivio.sopas.framework.sdd.provider;

import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabaseListener;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.zero.descriptionprovider.BasicDescriptionCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A cache for device descriptions to reduce loading time.
 *
 */
public class DescriptionCache extends BasicDescriptionCache implements IDeviceDatabaseListener
{
    private static final Logger LOG           = Logger.getLogger(DescriptionCache.class.getName());
    private final IDeviceDatabase m_deviceDatabase;


    /**
     * Creates an instance.
     * @param deviceDatabase not null
     * @throws NullPointerException if deviceDatabase is null
     */
    public DescriptionCache(final IDeviceDatabase deviceDatabase)
    {
        // Null is rejected before registering, so addDatabaseListener is never reached with a
        // missing database.
        m_deviceDatabase = Objects.requireNonNull(deviceDatabase, "deviceDatabase is null");
        m_deviceDatabase.addDatabaseListener(this);
    }

    @Override
    public void put(IDeviceIdent ident, IDeviceDescription description)
    {
        // Caching is allowed by default, but could be disabled by setting the config-flag
        final boolean l_cachingAllowed = !(ident instanceof Ident) || !Boolean.valueOf(m_deviceDatabase.getDeviceProperty((Ident) ident, "DisableDescriptionCache")
                .orElse("false") // NOSONAR
                .toLowerCase()); // NOSONAR
        if (l_cachingAllowed)
        {
            super.put(ident, description);
        }
        else
        {
            LOG.log(Level.FINER, "Caching disabled for " + ident + ". Continue without caching the description.");
        }
    }

    @Override
    public void databaseUpdated()
    {
        // Collects every cached ident that the database's current list does not contain, as
        // decided by the idents' equals.
        final List<? extends IDeviceIdent> l_availableIdents = m_deviceDatabase.getAvailableIdents();
        final List<IDeviceIdent> l_identsToRemove = new ArrayList<>();

        // check deleted ones
        for (final IDeviceIdent l_ident : getCache().keySet()) {
            if (!l_availableIdents.contains(l_ident)) {
                l_identsToRemove.add(l_ident);
            }
        }

        // remove from cache
        for (final IDeviceIdent l_ident : l_identsToRemove) {
            getCache().remove(l_ident);
        }

    }

}
