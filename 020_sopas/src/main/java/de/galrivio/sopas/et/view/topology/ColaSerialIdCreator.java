/*
 * Builds a plate id from the device's cola serial port name, followed by a space and the
 * serialized hub address when one exists, with special CSS characters replaced. For example, port
 * COM3 with no hub address gives COM3 before replacement.
 */
package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.HubAddress;

import java.util.List;

/**
 * <p>
 * Creates <tt>DevicePlate</tt> Id based on the serial port and address.
 * </p>
 */
public class ColaSerialIdCreator implements IDevicePlateIdCreator {

    @Override
    public String createFXDeviceId(IETDevice p_device) {

        Settings l_commSettings = p_device.getSettings();
        // Precondition: the settings are the cola serial variant; unlike the TCP creator, no
        // variant check is made here.
        ColaSerialSettings l_colaSerialSettings = l_commSettings.toColaVariant().toColaSerialVariant();

        List<Integer> l_hubAddress = p_device.getHubAddress();

        return FXUtil.replaceSpecialCSSCharacters(l_colaSerialSettings.getPortName() + serialize(l_hubAddress));
    }

    private String serialize(List<Integer> p_hubAddress) {
        return (p_hubAddress == null || p_hubAddress.isEmpty()) ? "" : (" " + HubAddress.create(p_hubAddress).serialize());
    }

}
