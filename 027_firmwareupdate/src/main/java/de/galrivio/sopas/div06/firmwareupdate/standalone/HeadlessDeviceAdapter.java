/*
 * Device adapter for console runs that reports its connect info as the display text of the
 * device's channel info, read from the inherited m_device field. Construction passes the device
 * and connection to DeviceAdapter unchanged.
 */
package de.galrivio.sopas.div06.firmwareupdate.standalone;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.div06.firmwareupdate.model.DeviceAdapter;
import de.galrivio.sopas.div06.firmwareupdate.model.IConnection;

public class HeadlessDeviceAdapter extends DeviceAdapter {

    public HeadlessDeviceAdapter(IDADevice device, IConnection connectable) {
        super(device, connectable);
    }

    @Override
    public String getConnectInfo() throws DAException {
        return this.m_device.getChannelInfo().getDisplayInfo();
    }
}
