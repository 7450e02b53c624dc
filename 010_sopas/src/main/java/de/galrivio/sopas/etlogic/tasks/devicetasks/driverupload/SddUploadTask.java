package de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.DeviceDescription;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.SDDReaderFactory;
import de.galrivio.sopas.scl.Settings;

import java.io.IOException;

/**
 * The Class SddUploadTask.
 */
public final class SddUploadTask extends DriverUploadTask {

    /**
     * Constructor.
     *
     * @param device
     *            the device
     * @param settings
     *            the settings
     * @param deviceInfo
     *            the device info
     * @param resultHandler
     *            the result handler
     */
    public SddUploadTask(final IETDevice device, final Settings settings, final IDeviceInfo deviceInfo, final IResultHandler<Ident> resultHandler) {
        super(device, deviceInfo, settings, resultHandler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ISDDReader createSDDReader(final IDADevice device) {
        return SDDReaderFactory.createSDDReader(device);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DescriptionProvider createDescriptionProvider() {
        return new DescriptionProvider() {
            @Override
            public IDeviceDescription getDescription(final IDeviceInfo deviceInfo, final ISDDReader sddReader) throws IOException {
                // The description is built from this task's device info; the deviceInfo argument
                // is ignored. CoLa2 devices get the CoLa2 standard block. All other devices get
                // the plain standard block.
                if (SddUploadTask.this.getDeviceInfo().isCola2DeviceInfo()) {
                    return new DeviceDescription.Builder(SddUploadTask.this.getDeviceInfo().getDeviceIdent()).cola2StandardBlock().build();
                }
                else {
                    return new DeviceDescription.Builder(SddUploadTask.this.getDeviceInfo().getDeviceIdent()).standardBlock().build();
                }
            }

        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String createFileNamePrefix() {
        // Name and version joined by "_", for example "ABC" and "1.0" give "ABC_1.0". The base
        // class then appends "_uploaded".
        return getDeviceInfo().getDeviceIdent().getName() + "_" + getDeviceInfo().getDeviceIdent().getVersion();
    }

    @Override
    protected String getFileNameExtension() {
        // The extension includes the leading dot.
        return ".sdd";
    }
}
