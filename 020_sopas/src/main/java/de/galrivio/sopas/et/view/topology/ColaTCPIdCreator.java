/*
 * Builds a plate id from the IP text, a colon and the port, followed by a space and the serialized
 * hub address when the device has one, with special CSS characters replaced. Settings that are not
 * cola TCP give an empty id.
 */
package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.HubAddress;

import java.util.List;

/**
 * <p>
 * Creates <tt>DevicePlate</tt> Id based on IP and port.
 * </p>
 */
public class ColaTCPIdCreator implements IDevicePlateIdCreator {

    @Override
    public String createFXDeviceId(IETDevice p_device) {

        Settings l_commSettings = p_device.getSettings();

        if (!l_commSettings.isColaVariant()) {
            // TODO Solve properly
            return "";
        }

        ColaSettings l_colaSettings = l_commSettings.toColaVariant();

        if (!l_colaSettings.isColaTCPVariant()) {
            // TODO Solve properly
            return "";
        }

        ColaTCPSettings l_colaTCPSettings = l_colaSettings.toColaTCPVariant();

        // getHostAddress returns the literal address text, so no name lookup happens here.
        String l_ipAddress = l_colaTCPSettings.getIpAddress().getHostAddress();
        int l_port = l_colaTCPSettings.getPort();

        List<Integer> l_hubAddress = p_device.getHubAddress();

        return FXUtil.replaceSpecialCSSCharacters(l_ipAddress + ":" + l_port + serialize(l_hubAddress));
    }

    private String serialize(List<Integer> p_hubAddress) {
        // A null or empty hub address adds nothing, so a device without one gets just ip:port.
        return (p_hubAddress == null || p_hubAddress.isEmpty()) ? "" : " "+ HubAddress.create(p_hubAddress).serialize();
    }

}
