package de.galrivio.sopas.framework.device.model.events;

import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

/**
 * Event emitted when a download is requested.
 * 
 */
public class DownloadOnDemandEvent {
    
    private final ICoreDevice m_device;
    
    /**
     * Stores the device as given, without a null check, so getDevice may return null.
     */
    public DownloadOnDemandEvent(ICoreDevice device) {
        m_device = device;
    }

    /**
     * Gets the device the download is requested for.
     * @return the device under configuration
     */
    public ICoreDevice getDevice() {
        return m_device;
    }
}
