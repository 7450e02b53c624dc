package de.galrivio.sopas.devices.services;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.repository.RepositoryBase;
import de.galrivio.sopas.framework.common.repository.packageinfo.EntityType;
import de.galrivio.sopas.framework.common.util.UID;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.device.view.ETDevice;
import de.galrivio.sopas.framework.device.view.ETDeviceException;
import de.galrivio.sopas.framework.frontend.actions.SwingMessageBoxHandler;
import de.galrivio.sopas.framework.sdd.database.Ident;

import javafx.application.Platform;

/**
 * <code>DeviceRepository</code> hands out the device objects of the DTM host (bean "DeviceRepository" of
 * dtmApplicationContext.xml): each device is created from its driver in the device database, as the engineering tool
 * creates an offline device, and wrapped for the device pages of the Swing framework.
 */
public final class DeviceRepository extends RepositoryBase implements IDeviceRepository {

    public DeviceRepository() {
        super(EntityType.DEVICEOBJECT);
        // the device model changes its properties on the JavaFX thread; a Swing host has not started it
        try {
            Platform.startup(() -> { });
        } catch (final IllegalStateException alreadyStarted) {
            // started by the host
        }
        Platform.setImplicitExit(false);
    }

    @Override
    public IDeviceObject getDeviceObjectByIdent(final Ident deviceIdent, final UID objectIdent) {
        try {
            // message boxes of the device (e.g. during go online) are shown by Swing, the DTM host's toolkit
            return new CoreDeviceWrapper(ETDevice.createOfflineDevice(deviceIdent, null, new SwingMessageBoxHandler(null),
                objectIdent.getValue()));
        } catch (final ETDeviceException e) {
            throw new IllegalArgumentException("Cannot create the device " + deviceIdent, e);
        }
    }
}
