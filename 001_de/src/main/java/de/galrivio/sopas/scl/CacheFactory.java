package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAVariable;

/**
 * Abstract factory to create caching variables.<BR>
 * 
 */
public abstract class CacheFactory {

    /**
     * Creates a caching variable for the device and the delegate variable.
     * 
     * @param device The caching device.
     * @param delegate The delegated variable.
     * @return The instance of the caching variable.
     */
    public abstract CachedVariable createCachedVariable(IDADevice device, IDAVariable delegate);
}
