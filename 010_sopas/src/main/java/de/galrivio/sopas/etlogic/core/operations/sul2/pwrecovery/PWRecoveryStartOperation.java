/*
 * Abstract base for a Callable that starts password recovery and yields a PWRecoveryStartResult.
 * It only stores the target device for subclasses.
 */
package de.galrivio.sopas.etlogic.core.operations.sul2.pwrecovery;

import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.PWRecoveryStartResult;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

public abstract class PWRecoveryStartOperation implements Callable<PWRecoveryStartResult> {

    private final IETDevice m_device;

    public PWRecoveryStartOperation(final IETDevice device) {
        m_device = device;
    }

    public IETDevice getDevice() {
        return m_device;
    }

}
