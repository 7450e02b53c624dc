/*
 * Abstract base for a Callable that completes password recovery. It holds the device given at
 * construction and exposes it to subclasses through getDevice.
 */
package de.galrivio.sopas.etlogic.core.operations.sul2.pwrecovery;

import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

public abstract class PWRecoveryCompleteOperation implements Callable<Void> {

    private final IETDevice m_device;

    public PWRecoveryCompleteOperation(final IETDevice device) {
        m_device = device;
    }

    public IETDevice getDevice() {
        return m_device;
    }
}
