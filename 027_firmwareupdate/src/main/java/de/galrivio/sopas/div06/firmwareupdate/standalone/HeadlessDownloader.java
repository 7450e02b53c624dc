/*
 * Wires a device and its low-level connection into a firmware update model. The constructor wraps
 * the connection in HeadlessConnection and pairs it with the device in a HeadlessDeviceAdapter,
 * which getModel then hands to a FwUpdateModel.
 */
package de.galrivio.sopas.div06.firmwareupdate.standalone;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.div06.firmwareupdate.model.FwUpdateModel;
import de.galrivio.sopas.scl.IConnection;

public class HeadlessDownloader {

    private IDADevice m_device;
    private IConnection m_connection;
    private HeadlessDeviceAdapter m_deviceAdapter;
    private HeadlessConnection m_fwConnection;
    private FwUpdateModel m_model;

    public HeadlessDownloader(IDADevice deviceToUpdate, IConnection connection) {
        this.m_device = deviceToUpdate;
        this.m_connection = connection;

        this.m_fwConnection = new HeadlessConnection(this.m_connection);
        this.m_deviceAdapter = new HeadlessDeviceAdapter(this.m_device, this.m_fwConnection);
    }

    /**
     * Created on the first call and reused afterwards; synchronized so concurrent first calls
     * share a single model.
     */
    public synchronized FwUpdateModel getModel() {
        if (m_model == null) {
            m_model = new FwUpdateModel(this.m_deviceAdapter, null);
        }
        return m_model;
    }
}
