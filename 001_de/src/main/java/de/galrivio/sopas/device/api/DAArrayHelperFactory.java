package de.galrivio.sopas.device.api;

import de.galrivio.sopas.device.apiimpl.IDAArrayHelperProvider;

/**
 * Factory for creating a {@link IDAArrayHelper}.
 */
public final class DAArrayHelperFactory {
    /**
     * Created on the first getInstance call. The factory holds no state, so every instance behaves
     * the same.
     */
    private static DAArrayHelperFactory ms_instance = null;
    
    /**
     * Constructor.
     */
    private DAArrayHelperFactory() {
     // nothing more to do
    }
    
    /**
     * @return the DAArrayHelperFactory
     *         (Singleton Pattern)
     */
    public static DAArrayHelperFactory getInstance() {
        if (ms_instance == null) {
            ms_instance = new DAArrayHelperFactory();
        }
        return ms_instance;
    }
    
    /**
     * Create an array helper for the given device. Devices that provide their own array helper
     * return it, for all other devices a default array helper is used.
     *
     * @param device
     *             DA device to create an array helper
     * @return DA array helper for communication with the device when reading/writing arrays
     */
    public IDAArrayHelper createArrayHelper(final IDADevice device) {
        // Devices implementing IDAArrayHelperProvider supply their own helper. Any other device,
        // including null, gets a new default helper.
        if (device instanceof IDAArrayHelperProvider) {
            return ((IDAArrayHelperProvider) device).getArrayHelper();
        }
        return createDefaultArrayHelper();
    }

    /**
     * Create a flex array helper for the given device and array node.
     *
     * @param device
     *             DA device to create an array helper
     * @param arrayNode
     *             Array data node to create a flex array helper for
     *
     * @return DA Flex Array helper for communication with the device when reading/writing arrays
     * @throws DAAccessException if the device does not provide flex array helpers
     * @throws DAInvalidTypeException if method is called with a variable of a wrong type
     */
    public IDAFlexArrayHelper createFlexArrayHelper(final IDADevice device, final IDANode arrayNode) throws DAInvalidTypeException, DAAccessException {
        // Unlike createArrayHelper there is no default here. Non-provider devices, and a null
        // device, get DAAccessException.
        if (device instanceof IDAArrayHelperProvider) {
            return ((IDAArrayHelperProvider) device).getFlexArrayHelper(arrayNode);
        }
        throw new DAAccessException("Method not supported by device");
    }
    
    /**
     * Creates the default array helper.
     * @return the default array helper
     */
    public IDAArrayHelper createDefaultArrayHelper() {
        // Returns a new helper on every call; nothing is cached.
        return new DefaultArrayHelper();
    }


}
