/*
 * Cancels password recovery on the device. call hands a task to the device model executor through
 * invokeAndWait, and that task calls cancelPasswordRecovery on the communicator's
 * getCola2SecurityEnhancements object.
 */
package de.galrivio.sopas.etlogic.core.operations.sul2.pwrecovery;

import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

public class PWRecoveryDeviceCancelOperation extends PWRecoveryCancelOperation {

    public PWRecoveryDeviceCancelOperation(final IETDevice device) {
        super(device);
    }

    @Override
    public Void call() throws Exception {
        return getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<Void>() {
            @Override
            public Void call()
                    throws Exception {
                getDevice().getCoreDevice().getCommunicator().getCola2SecurityEnhancements()
                        .cancelPasswordRecovery();
                // Void result, so call yields null once cancelPasswordRecovery has returned.
                return null;
            }
        });
    }
}
