package de.galrivio.sopas.zero.apiimpl.scan.colascan;

/** Interface for a discovery result.
 *
 */
public interface IDiscoveryResult {

    /** Get the name of the found device.
     * 
     * @return Name of the device.
     */
    String getName();

    /** Reports if the device is reachable.
     * 
     * @return true, if the device is reachable.
     */
    boolean isReachable();
}
