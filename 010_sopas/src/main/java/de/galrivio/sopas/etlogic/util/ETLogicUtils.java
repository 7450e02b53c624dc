package de.galrivio.sopas.etlogic.util;

import de.galrivio.sopas.utils.HubAddress;

import java.util.List;

/**
 * Utility functions like generating device labels and hub addresses.
 */
public final class ETLogicUtils {

    /**
     * Creates a consistent device label based on the device label and a custom location name.
     * 
     * @param deviceType
     *            the device type of the device.
     * @param locationName
     *            the optional custom label of the device.
     * 
     * @return device label
     */
    public static String createDeviceLabel(final String deviceType, final String locationName) {
        // A location that is only whitespace counts as absent. For example, " Sensor " with " Hall
        // 2 " gives "Sensor (Hall 2)". deviceType must not be null.
        if (locationName == null || locationName.trim().isEmpty()) {
            return deviceType.trim();
        } else {
            return deviceType.trim() + " " + "(" + locationName.trim() + ")";
        }
    }

    /**
     * Creates a new {@link HubAddress} based on the subAddresses.
     * 
     * @param subAddresses
     *            the address information.
     * 
     * @return new HubAddress
     */
    public static HubAddress createHubAddress(final List<Integer> subAddresses) {
        return HubAddress.create(subAddresses);
    }
}
