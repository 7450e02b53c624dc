/*
 * Abstract base for a Callable that yields a PasswordRecoveryStatus. It only stores the device
 * whose status subclasses query.
 */
package de.galrivio.sopas.etlogic.core.operations.sul2.pwrecovery;

import de.galrivio.sopas.device.api.PasswordRecoveryStatus;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

public abstract class PWRecoveryStatusOperation implements Callable<PasswordRecoveryStatus> {

    private final IETDevice m_device;

    public PWRecoveryStatusOperation(final IETDevice device) {
        m_device = device;
    }

    public IETDevice getDevice() {
        return m_device;
    }
}
