package de.galrivio.sopas.etlogic.core.operations.checkcompatibility;

import de.galrivio.sopas.framework.device.view.IETDevice;

/**
 * Handles the compatibility check for a complete system
 *
 */
public class SystemCheckCompatibilityOperation extends CheckCompatibilityOperation {

    /**
     * The device is stored but call() never reads it, so a system check returns true without
     * contacting any device.
     */
    public SystemCheckCompatibilityOperation(final IETDevice device) {
        super(device);
    }


    /*
     * (non-Javadoc)
     *
     * @see java.util.concurrent.Callable#call()
     */
    @Override
    public Boolean call() throws Exception {
        // systems are always treated as compatible
        return true;
    }

}
