/*
 * Reads the device's current password recovery status. It does this by running
 * getPasswordRecoveryStatus inside a task handed to the device model executor through
 * invokeAndWait.
 */
package de.galrivio.sopas.etlogic.core.operations.sul2.pwrecovery;

import de.galrivio.sopas.device.api.PasswordRecoveryStatus;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

public class PWRecoveryDeviceStatusOperation extends PWRecoveryStatusOperation {

    public PWRecoveryDeviceStatusOperation(final IETDevice device) {
        super(device);
    }

    @Override
    public PasswordRecoveryStatus call() throws Exception {
        return getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<PasswordRecoveryStatus>() {
            @Override
            public PasswordRecoveryStatus call()
                    throws Exception {
                // The status object from the security enhancements is returned unchanged as the
                // result of call.
                return getDevice().getCoreDevice().getCommunicator().getCola2SecurityEnhancements()
                        .getPasswordRecoveryStatus();
            }
        });
    }
}
