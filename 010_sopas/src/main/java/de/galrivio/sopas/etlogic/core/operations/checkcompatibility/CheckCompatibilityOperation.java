/*
 * Base for compatibility checks that run as Callable<Boolean> tasks; it holds the device given at
 * construction, and subclasses read it back through getDevice() inside call().
 */
package de.galrivio.sopas.etlogic.core.operations.checkcompatibility;

import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

/**
 * Abstract base class for both compatibility check operations
 *
 */
public abstract class CheckCompatibilityOperation implements Callable<Boolean> {

    private final IETDevice m_device;


    public CheckCompatibilityOperation(final IETDevice device) {
        m_device = device;
    }


    public IETDevice getDevice() {
        return m_device;
    }
}
