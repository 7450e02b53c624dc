package de.galrivio.sopas.framework.sdd.provider;

import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;

import java.io.IOException;

/**
 * {@linkplain DatabaseDescriptionProvider} for downloaded device descriptions.
 * Currently no description is available from it.
 *
 */
public final class DownloadingDescriptionProvider extends DatabaseDescriptionProvider
{
    /**
     * Creates a new DownloadingDescriptionProvider.
     *
     * @param cache the description cache
     * @param db the device database
     * @param ident the device ident
     */
    public DownloadingDescriptionProvider(final DescriptionCache cache, final IDeviceDatabase db, final Ident ident)
    {
        // Ident, cache and database are kept, but getDescription below never uses them.
        super(cache, db, ident);
    }

    @Override
    public IDeviceDescription getDescription(final IDeviceInfo deviceInfo, final ISDDReader sddReader) throws IOException
    {
        // Currently nothing to be done
        throw new IOException("Device description not available");
    }
}
