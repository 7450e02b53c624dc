package de.galrivio.sopas.devices.extender.sudd;

import de.galrivio.sopas.framework.sudd.cid.RestoreConfiguration;
import de.galrivio.sopas.framework.sudd.vid.VidInfo;

import java.util.List;

/**
 * This extender provides a interface that gives access to the parsed DeviceData portion of the sUDD.
 *
 */
public interface ISUddExtender {

    /**
     * The extender ID; used to register an extender instance for lookup.
     */
    String EXTENDER = "sUdd"; //$NON-NLS-1$

    /**
     * Provides the parsed VisualizeData information.
     *
     * @return the VisualizeData information, or <code>null</code> if not available.
     */
    VidInfo getVidInfo();

    /**
     * Gets the configured meta information for backup and restore the device.
     *
     * @return The meta information for backup and restore. returns an empty list if there is no meta information
     *         available.
     */
    List<RestoreConfiguration> getBackupRestoreConfigurations();

}
