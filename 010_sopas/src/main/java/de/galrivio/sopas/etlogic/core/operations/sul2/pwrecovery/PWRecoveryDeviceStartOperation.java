/*
 * Starts password recovery on the device and returns the challenge with the remaining attempt
 * count. Both device requests run in one task handed to the device model executor through
 * invokeAndWait. The challenge comes from startPasswordRecovery, and the count comes from a status
 * query sent right after it.
 */
package de.galrivio.sopas.etlogic.core.operations.sul2.pwrecovery;

import de.galrivio.sopas.device.api.PasswordRecoveryStatus;
import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.PWRecoveryStartResult;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

public class PWRecoveryDeviceStartOperation extends PWRecoveryStartOperation {

    public PWRecoveryDeviceStartOperation(final IETDevice device) {
        super(device);
    }

    @Override
    public PWRecoveryStartResult call()
            throws Exception {
        return getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<PWRecoveryStartResult>() {
            @Override
            public PWRecoveryStartResult call()
                    throws Exception {
                // send challenge request
                byte[] l_challenge = getDevice().getCoreDevice().getCommunicator().getCola2SecurityEnhancements()
                        .startPasswordRecovery();
                // Queried after the start request inside the same executor task, so the attempt
                // count is read once the recovery has been started.
                PasswordRecoveryStatus l_pwRecoveryStatus = getDevice().getCoreDevice().getCommunicator()
                        .getCola2SecurityEnhancements().getPasswordRecoveryStatus();

                // Packs the challenge bytes and getRemainingAttempts from the status into the
                // result for the caller.
                return new PWRecoveryStartResult(l_challenge, l_pwRecoveryStatus.getRemainingAttempts());
            }
        });
    }
}
