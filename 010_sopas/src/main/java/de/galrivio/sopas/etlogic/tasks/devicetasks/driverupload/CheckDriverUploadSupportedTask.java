/*
 * Base for background tasks that work out, as a Boolean result passed to a result handler, whether
 * a driver can be uploaded from a device. It holds the device and the scan manager, both fixed at
 * construction, and subclasses read them through the getters while they do their work.
 */
package de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.scan.IScanManager;
import de.galrivio.sopas.zero.apiimpl.scan.ScanManager;

/**
 * The Class CheckDriverUploadSupportedTask.
 */
public abstract class CheckDriverUploadSupportedTask extends GlobalTask<Boolean> {
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CheckDriverUploadSupportedTask.class);
    private final IETDevice m_device;
    private final IScanManager m_scanManager;

    /**
     * Constructor.
     *
     * @param device
     *            the device
     * @param resultHandler
     *            the result handler
     */
    public CheckDriverUploadSupportedTask(final IETDevice device, final IResultHandler<Boolean> resultHandler) {
        // Takes the scan manager from the application context under the name ScanManager; the
        // other constructor lets a caller pass one in instead.
        this(device, AppContext.getBean("ScanManager", ScanManager.class), resultHandler);
    }

    public CheckDriverUploadSupportedTask(final IETDevice device, final IScanManager scanManager, final IResultHandler<Boolean> resultHandler) {
        super(RES.getString("tasks.checkuploadsupport.title"), resultHandler);
        m_device = device;
        m_scanManager = scanManager;
    }

    public IETDevice getDevice() {
        return m_device;
    }

    public IScanManager getScanManager() {
        return m_scanManager;
    }
}
