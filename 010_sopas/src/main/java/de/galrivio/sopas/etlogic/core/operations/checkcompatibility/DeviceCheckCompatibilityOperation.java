/*
 * Checks whether one device is compatible by asking its core device. The check runs as a callable
 * handed to that device's model executor, and invokeAndWait blocks the caller until the Boolean
 * answer is returned as this task's result.
 */
package de.galrivio.sopas.etlogic.core.operations.checkcompatibility;

import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

/**
 * Handles the compatibility check for the single device use case
 *
 */
public class DeviceCheckCompatibilityOperation extends CheckCompatibilityOperation {

    public DeviceCheckCompatibilityOperation(final IETDevice device) {
        super(device);
    }


    /*
     * (non-Javadoc)
     *
     * @see java.util.concurrent.Callable#call()
     */
    @Override
    public Boolean call() throws Exception {
        return getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return getDevice().getCoreDevice().checkCompatibility();
            }
        });
    }

}
