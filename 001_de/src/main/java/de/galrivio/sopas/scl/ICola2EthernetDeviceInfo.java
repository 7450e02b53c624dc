package de.galrivio.sopas.scl;

import de.galrivio.sopas.utils.RemotePath;

import java.util.List;

/**
 * isSSLCapable() is true as soon as any one remote path supports SSL. The port number is looked up
 * per remote-path string.
 */
public interface ICola2EthernetDeviceInfo extends ICola2DeviceInfo {
    
    /**
     * @return the mac address
     */
    public byte[] getMacAddress();
 
    /**
     * @param remotePath which port to be determined
     *
     * @return the port number for remote path
     */
    public long getPortNumber(final String remotePath);

    /**
     * @return true if one of the used remote paths is SSL capable
     */
    public boolean isSSLCapable();

    /**
     * @return the list of remote paths
     */
    @Override
    public List<RemotePath> getRemotePath();

}
