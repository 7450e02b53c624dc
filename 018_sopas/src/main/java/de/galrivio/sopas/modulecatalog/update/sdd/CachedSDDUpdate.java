package de.galrivio.sopas.modulecatalog.update.sdd;

import de.galrivio.sopas.framework.sdd.update.RepositoryNotFoundException;
import de.galrivio.sopas.framework.sdd.update.SDDUpdate;
import de.galrivio.sopas.framework.sdd.update.UpdateDeviceExtractor;
import de.galrivio.sopas.framework.sdd.update.repository.SDDUpdateDeviceList;
import de.galrivio.sopas.moduledatabase.SDDUpdateSetup;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Idea: Load the {@link SDDUpdate} only once on the first access and use all data until Sopa Set is closed in order to reduce the number of accesses to the online repository */
public class CachedSDDUpdate {

    public static final String SERVICE = "CachedSDDUpdate";

    private static final Logger LOGGER = Logger.getLogger(CachedSDDUpdate.class.getName());

    private final SDDUpdateSetup m_setup;

    private final Object m_lock = new Object();

    private SDDUpdateDeviceList m_devices;
    private boolean m_loading = false;

    public CachedSDDUpdate() {
        m_setup = new SDDUpdateSetup();
    }

    /**
     * Only one caller loads at a time; a concurrent caller gets a fresh empty list instead of
     * waiting, and that list is not cached. The first successful load is kept until reset().
     */
    public SDDUpdateDeviceList fetchAllDevices() {
        synchronized (m_lock) {
            // Checking and setting the flag under the lock ensures a single fetch runs at a time.
            if (m_loading) {
                // already retrieving - return an empty list (no cache)
                return new SDDUpdateDeviceList();
            }
            m_loading = true;
        }

        // only load if not loaded already --> otherwise use cache
        if (m_devices == null) {
            // A failed fetch yields an empty list, which is also cached, so no retry happens until
            // reset().
            m_devices = fetchDevices();
        }
        m_loading = false;
        return m_devices;
    }

    /**
     * Never returns null; a missing repository or a connection failure is logged and mapped to an
     * empty list.
     */
    private SDDUpdateDeviceList fetchDevices() {
        SDDUpdate l_sddUpdate = new SDDUpdate(m_setup);

        try {
            return l_sddUpdate.fetchAllDevices();
        } catch (RepositoryNotFoundException e) {
            LOGGER.log(Level.INFO, "Online SDD repository not found");
            return emptyDeviceList();
        } catch (IOException e) {
            LOGGER.log(Level.INFO, "Cannot connect to the SICK SDD server");
            return emptyDeviceList();
        }
    }

    /** @return an empty device list
     * @note this solution will avoid NullPointerExceptions */
    private SDDUpdateDeviceList emptyDeviceList() {
        return new SDDUpdateDeviceList();
    }

    /**
     * Clears the cache so the next fetchAllDevices() reloads from the repository.
     */
    public void reset() {
        m_devices = null;
    }

    /**
     * True when the extractor finds at least one device in the fetched list for the local device
     * database.
     */
    public boolean isUpdateAvailable() {
        SDDUpdateDeviceList l_fetchAllDevices = fetchAllDevices();

        UpdateDeviceExtractor l_updateDeviceExtractor = new UpdateDeviceExtractor(l_fetchAllDevices);
        SDDUpdateDeviceList l_availableUpdates = l_updateDeviceExtractor.from(m_setup.getDeviceDatabase());

        return !l_availableUpdates.isEmpty();
    }
}
