/*
 * Builds a plate id from the device's cola USB device path, followed by a space and the serialized
 * hub address when present, with special CSS characters replaced.
 */
package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.scl.ColaUSBSettings;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.HubAddress;

import java.util.List;

/**
 * <p>
 * Creates <tt>DevicePlate</tt> Id based on the connection path and address.
 * </p>
 */
public class ColaUSBIdCreator implements IDevicePlateIdCreator {

    @Override
    public String createFXDeviceId(IETDevice p_device) {

        Settings l_commSettings = p_device.getSettings();
        // Precondition: the settings are the cola USB variant; no variant check is made before the
        // conversions.
        ColaUSBSettings l_colaUSBSettings = l_commSettings.toColaVariant().toColaUSBVariant();

        List<Integer> l_hubAddress = p_device.getHubAddress();

        return FXUtil.replaceSpecialCSSCharacters(l_colaUSBSettings.getUSBDevicePath() + serialize(l_hubAddress));
    }

    private String serialize(List<Integer> p_hubAddress) {
        // Null and empty hub addresses both add no suffix.
        return (p_hubAddress == null || p_hubAddress.isEmpty()) ? "" : (" " + HubAddress.create(p_hubAddress).serialize());
    }

}
