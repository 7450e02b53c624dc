package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.utils.RemotePath;

import java.util.List;

/** Interface for discovery result from Ethernet hub mechanism. */
public interface IEthernetHubColaDiscoveryResult {

    /** Gets the path to a device.
     * @return path to a device.
     */
    List<RemotePath> getPathToDevice();

    /** Gets the device on whose Hiperface bus the target is wired on.
     * @return device on whose Hiperface bus the target is wired on.
     */
    IColaDiscoveryResult getMotherSensor();

}
