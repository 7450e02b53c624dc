package de.galrivio.sopas.datalogger.api.config;

import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.util.Collection;

public interface ILoggerJob {

    /**
     * Describes the device even when it is not bound and getDevice returns null.
     */
    DeviceInfo getDeviceInfo();
    
    boolean isGroup();
    
    /**
     * Jobs from addGroup carry the attributes given there; test isGroup before relying on it.
     */
    GroupAttributes getGroupAttributes(); 

    /**
     * If configuration is from an online device.
     * 
     * @return Is device connected to ILoggerJob?
     */
    boolean isBound();

    /**
     * Returns the {@link ICoreDevice} for this loggerJob, if the device is
     * currently connected.
     * 
     * @return Currently connected device or null
     */
    ICoreDevice getDevice();

    /**
     * @return Returns Collection of {@link ILogItem}s to record values
     *         for; {@link ILogItem}s are immutable.
     */
    Collection<ILogItem> getLogItems();
}
