package de.galrivio.sopas.firmwaredownload.common;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.etlogic.firmwaredownload.FirmwareDownloadTask;
import de.galrivio.sopas.firmwaredownload.common.ui.Sheet;
import de.galrivio.sopas.framework.device.model.ICoreAuthenticator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class holds informations about firmware download environment.
 *
 */
public final class FirmwareDownloadContext
{
    /**
     * Holds DeviceProxy wrappers rather than the devices passed in. The list is unmodifiable, so
     * add or remove throws UnsupportedOperationException.
     */
    private final List<IDADevice> m_projectDevices;
    private final IConnection     m_connection;
    private final Sheet           m_fwDownloadSheet;
    private FirmwareDownloadTask  m_task;

    public FirmwareDownloadContext(List<IDADevice> devices, ICoreAuthenticator authenticator, IConnection connection,
            Sheet sheet, FirmwareDownloadTask task)
    {
        // Wraps every device with the same authenticator and keeps the input order, so getDevice
        // returns the proxy of devices.get(0). A null list throws NullPointerException here. An
        // empty list is accepted, but getDevice then throws IndexOutOfBoundsException.
        ArrayList<IDADevice> l_tmpDevices = new ArrayList<IDADevice>();
        for (IDADevice l_dev : devices)
        { l_tmpDevices.add(new DeviceProxy(l_dev, authenticator)); }
        // Built from a private copy, so later changes to the caller's list are not seen here.
        m_projectDevices = Collections.unmodifiableList(l_tmpDevices);
        m_connection = connection;
        m_fwDownloadSheet = sheet;
        m_task = task;
    }

    /**
     * A reference to the first project device is returned.
     * @return reference to device
     */
    public IDADevice getDevice()
    { return m_projectDevices.get(0); }

    /**
     * Returns a reference to a list containing all devices from a project.
     *
     * @return a list with references to all devices
     */
    public List<IDADevice> getProjectDevices()
    { return m_projectDevices; }

    /**
     * Returns a reference to current communication interface.
     * @return reference to communication interface
     */
    public IConnection getConnection()
    { return m_connection; }

    /**
     * Returns a reference to a firmware download tasks.
     * @return a reference to firmware tasks thread
     */
    public FirmwareDownloadTask getTask()
    { return m_task; }

    /**
     * Setter for UpdateDeviceModel checkbox that could be introduced from Feature instance.
     *
     * @param enabled
     */
    public final void setUpdateDeviceModelEnabled(boolean enabled)
    { m_fwDownloadSheet.setUpdateDeviceModelEnabled(enabled); }

    /**
     * Setter for RestoreParameters checkbox that could be introduced from Feature instance.
     *
     * @param enabled
     */
    public final void setRestoreParametersEnabled(boolean enabled)
    { m_fwDownloadSheet.setRestoreParametersEnabled(enabled); }

    /**
     * Returns whether UpdateDeviceModel checkbox is selected.
     *
     * @return <code>true</code> if UpdateDeviceModel checkbox is selected, <code>false</code> otherwise
     */
    public final boolean isUpdateDeviceModelEnabled()
    { return m_fwDownloadSheet.isUpdateDeviceModelEnabled(); }

    /**
     * Returns whether RestoreParameters checkbox is selected.
     *
     * @return <code>true</code> if RestoreParameters checkbox is selected, <code>false</code> otherwise
     */
    public final boolean isRestoreParametersEnabled()
    { return m_fwDownloadSheet.isRestoreParametersEnabled(); }
}
