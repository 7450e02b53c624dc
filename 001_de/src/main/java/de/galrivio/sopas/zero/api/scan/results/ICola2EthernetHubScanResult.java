package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.utils.RemotePath;

import java.util.List;

/**A scan result from a cola2 hub */
public interface ICola2EthernetHubScanResult extends ICola2EthernetScanResult {

    /** the remote path of this device */
    List<RemotePath> getRemotePath();

    /** A reference to the device on which the "root hub" is connected */
    ICola2ScanResult<?, ?> getRootDevice();

}
