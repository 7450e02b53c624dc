/*
 * Chooses the reader that fetches a device's info. IO-Link and OD-series connections behind an
 * AbstractDeviceImpl get their own ColaDeviceInfoReader methods, and other devices get its general
 * method. Cola2 devices go to Cola2DeviceInfoReader unless a system property selects the Cola
 * reader. Each call creates a fresh reader, so nothing is kept between calls.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2DeviceImpl;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.RemotePath;

import java.io.IOException;
import java.util.List;

public class DeviceInfoReader {

    private static final String PROP_LEGACY_DEVICE_INFO_READER = "legacyDeviceInfoReader";

    public IDeviceInfo readDeviceInfo(IDADevice device, HubAddress hubAddress, AddressingMode mode) throws IOException
    {
        // Connection types are tested in order, IO-Link first; that branch also takes the box
        // version from the internal connection and passes it on.
        if (device instanceof AbstractDeviceImpl &&  ((AbstractDeviceImpl)device).getConnection() instanceof IOLinkConnection){
            IOLinkConnection<?> l_con = ((IOLinkConnection)((AbstractDeviceImpl)device).getConnection());
            String l_boxVersion = l_con.getInternalIIOLinkConnection().getBoxVersion();
            return new ColaDeviceInfoReader().readIOLinkDeviceInfo(device, hubAddress, l_boxVersion);
        }
        else if (device instanceof AbstractDeviceImpl &&  ((AbstractDeviceImpl)device).getConnection() instanceof ODSeriesConnection){
            return new ColaDeviceInfoReader().readODSeriesDeviceInfo(device, hubAddress, mode);
        }
        else{
            return new ColaDeviceInfoReader().readDeviceInfo(device, hubAddress, mode);
        }
    }

    public IDeviceInfo readDeviceInfo(IDADevice device, HubAddress hubAddress) throws IOException
    {
        // The null addressing mode is handed on unchanged to whichever reader is chosen.
        return readDeviceInfo(device, hubAddress, null);
    }

    public IDeviceInfo readDeviceInfo(Cola2DeviceImpl device, List<RemotePath> hubAddress)
            throws IOException {
        String l_legacyProp = System.getProperty(PROP_LEGACY_DEVICE_INFO_READER);
        // Only a value that Boolean.parseBoolean accepts as true, such as
        // -DlegacyDeviceInfoReader=TRUE, selects the Cola reader; a missing or other value keeps
        // Cola2.
        if (l_legacyProp != null && Boolean.parseBoolean(l_legacyProp)) {
            return new ColaDeviceInfoReader().readDeviceInfo(device, hubAddress);
        } else {
            return new Cola2DeviceInfoReader().readDeviceInfo(device, hubAddress);
        }
    }
}
