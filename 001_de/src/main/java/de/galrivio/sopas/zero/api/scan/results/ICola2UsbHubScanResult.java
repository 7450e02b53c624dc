package de.galrivio.sopas.zero.api.scan.results;

import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.utils.RemotePath;
import de.galrivio.sopas.zero.api.scan.settings.Cola2USBScanSettings;

import java.util.List;

/** A scan result of a cola2 device reached through a hub behind a device connected by USB. */
public interface ICola2UsbHubScanResult extends ICola2ScanResult<Cola2TCPSettings, Cola2USBScanSettings> {

    /** the remote path of this device */
    List<RemotePath> getRemotePath();

    /** A reference to the device on which the "root hub" is connected */
    ICola2ScanResult<?, ?> getRootDevice();

}
