/*
 * Ties the core parameter helper to the frontend writer interface and adds nothing beyond the
 * constructor; being final, it cannot be subclassed.
 */
package de.galrivio.sopas.framework.frontend.devicepage.paramhelper;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.frontend.services.interfaces.IParameterWriter;

/**
 * Parameter helper that is created with a frontend parameter writer.
 */
public final class ParameterHelper extends de.galrivio.sopas.framework.core.paramhelper.ParameterHelper { 
    public ParameterHelper(IParameterWriter parameterWriter, IDeviceObject device,
                           IDeviceParameter parameter, String location) {
        // Passes all four arguments on unchanged, so every other behavior is inherited.
        super(parameterWriter, device, parameter, location);
    }
}
