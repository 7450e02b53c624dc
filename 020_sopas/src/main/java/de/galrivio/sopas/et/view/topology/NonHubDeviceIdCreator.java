package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.framework.device.view.IETDevice;

/**
 * <p>
 * Simple counting Id creation. Can only be used for non Hub devices since no add info is evaluated.
 * </p>
 */
public class NonHubDeviceIdCreator implements IDevicePlateIdCreator {

    private int m_lastNumber = 0;

    @Override
    public String createFXDeviceId(IETDevice p_device) {

        // Ids count 0, 1, 2, ... per creator instance; the device is never consulted.
        return String.valueOf(m_lastNumber++);
    }

}
