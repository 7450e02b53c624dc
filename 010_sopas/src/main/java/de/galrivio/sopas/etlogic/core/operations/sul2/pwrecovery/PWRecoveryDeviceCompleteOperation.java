/*
 * Completes password recovery by passing a response byte array to completePasswordRecovery. The
 * call runs inside a task handed to the device model executor through invokeAndWait.
 */
package de.galrivio.sopas.etlogic.core.operations.sul2.pwrecovery;

import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

public class PWRecoveryDeviceCompleteOperation extends PWRecoveryCompleteOperation {

    /**
     * Stored by reference with no null or length check, then passed as it is to
     * completePasswordRecovery.
     */
    private final byte[] m_response;

    public PWRecoveryDeviceCompleteOperation(final IETDevice device, final byte[] response) {
        super(device);
        m_response = response;
    }

    @Override
    public Void call() throws Exception {
        return getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<Void>() {
            @Override
            public Void call()
                    throws Exception {
                getDevice().getCoreDevice().getCommunicator().getCola2SecurityEnhancements()
                        .completePasswordRecovery(m_response);
                return null;
            }
        });
    }
}
