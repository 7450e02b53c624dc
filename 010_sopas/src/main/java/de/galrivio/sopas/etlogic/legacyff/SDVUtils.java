/*
 * Builds the pieces that a saved device project keeps next to a device: a map of stored user-level
 * passwords, and DOM elements for the device's channel settings and its soft-sensor link. Each
 * element is created in, or imported into, the caller's Document but is not attached, so the
 * caller must append it. Several of the element and attribute names written here, such as
 * ChannelInfo, IsConnectedToSoftSensor, OnlineWhileSaving and PhysicalMapping, are the ones
 * SdvParser and SoftSensorParser look for when a file is loaded.
 */
package de.galrivio.sopas.etlogic.legacyff;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.tasks.emulator.CommunicationSettings;
import de.galrivio.sopas.framework.common.DownloadMode;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;
import de.galrivio.sopas.framework.common.xml.XML;
import de.galrivio.sopas.framework.device.model.CoreDevice;
import de.galrivio.sopas.framework.device.model.ICoreAuthenticator;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.scl.SettingsFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SDVUtils {

    /**
     * Returns a map from each user level's intValue, written as a decimal string, to its password;
     * for example, a level whose intValue is 3 gives the key "3". A level is included only if it
     * is supported, stored in the project and has a non-null password. A null authenticator, or
     * one without passwords, yields an empty map and never null.
     */
    public static Map<String, String> createUserLevels(ICoreAuthenticator authenticator) {
        Map<String, String> l_passwords = new HashMap<String, String>();
        if (authenticator != null && authenticator.hasPasswords()) {
            List<DAUserLevel> l_supportedUserLevels = authenticator.getSupportedUserLevels();

            for (DAUserLevel l_userLevel : l_supportedUserLevels) {
                if (authenticator.isUserLevelSupported(l_userLevel) && authenticator.isLevelStoredInProject(l_userLevel)) {
                    String l_password = authenticator.lookupPassword(l_userLevel);
                    if (l_password != null) {
                        l_passwords.put(String.valueOf(l_userLevel.intValue()), l_password);
                    }
                }
            }
            return l_passwords;
        }
        return l_passwords;
    }

    /**
     * The device must be a CoreDevice, because it is cast here and again for the download mode
     * whether or not it has communication settings. The result is a ChannelInfo element that
     * carries the settings and an OnlineWhileSaving flag when the settings produce non-empty XML,
     * and a bare ChannelInfo element otherwise.
     */
    public static Element createChannelInfo(ICoreDevice device, Document doc) {
        Element l_eChannelInfo = null;
        if (device.getCommSettings() != null) {

            ChannelInfo l_channelInfoMap =
                    new ChannelInfo(SettingsFactory.createLegacyChannelInfo(((CoreDevice) device).getCommSettings(), ((CoreDevice) device).getHubAddress()));

            String l_channelInfo = XML.createSimpleXMLStringFromMap("ChannelInfo", l_channelInfoMap);
            if (l_channelInfo.length() > 0) {
                // importNode makes a deep copy owned by doc, so the element can be appended to the
                // caller's document; the temporary parsed document is not kept.
                l_eChannelInfo = (Element) doc.importNode(XML.toDOM(l_channelInfo).getDocumentElement(), true);
                l_eChannelInfo.setAttribute("OnlineWhileSaving", String.valueOf(device.isOnline()));
            }
        }
        // Without communication settings, or when they produce an empty string, the element has no
        // OnlineWhileSaving attribute and no settings content.
        if (l_eChannelInfo == null) {
            l_eChannelInfo = doc.createElement("ChannelInfo");
        }
        // The device model's download mode is converted to the common DownloadMode by ordinal, so
        // both enums must list their constants in the same order.
        l_eChannelInfo.setAttribute("DownloadMode", DownloadMode.fromInt(((CoreDevice) device).getDownloadMode().ordinal()).toString());
        return l_eChannelInfo;
    }
    
    /**
     * Returns null when the device has no soft sensor, and the caller then writes nothing for it.
     */
    public static Element createSoftSensorFlag(IETDevice device, Document doc) {
        if (device.softSensorProperty().isNull().get()) {
            return null;
        }
        Element l_eSoftSensorFlag = doc.createElement("IsConnectedToSoftSensor");
        l_eSoftSensorFlag.setAttribute("OnlineWhileSaving", String.valueOf(device.getCoreDevice().isOnline()));
        
        final CommunicationSettings l_softSensorRealDeviceCommSettings = device.softSensorProperty().getValue().getRealDeviceSettings();
        // The PhysicalMapping child is added only when real-device settings exist and produce
        // non-empty XML; otherwise the flag carries only OnlineWhileSaving, which the reader turns
        // into an empty mapping.
        if (l_softSensorRealDeviceCommSettings != null) {
            final ChannelInfo l_channelInfoMap =
                    new ChannelInfo(SettingsFactory.createLegacyChannelInfo(l_softSensorRealDeviceCommSettings.getSettings(), l_softSensorRealDeviceCommSettings.getHubAddress()));
            final String l_channelInfo = XML.createSimpleXMLStringFromMap("PhysicalMapping", l_channelInfoMap);
            if (l_channelInfo.length() > 0) {
                Element l_eChannelInfo = (Element) doc.importNode(XML.toDOM(l_channelInfo).getDocumentElement(), true);
                l_eSoftSensorFlag.appendChild(l_eChannelInfo);
            }
            
        }
        
        
        return l_eSoftSensorFlag;
    }

}
