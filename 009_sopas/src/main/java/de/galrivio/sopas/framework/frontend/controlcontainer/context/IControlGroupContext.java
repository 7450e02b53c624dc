package de.galrivio.sopas.framework.frontend.controlcontainer.context;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.common.IDeviceObject;

import java.awt.Container;

/**
 * Context of a control group: device, device object, configuration and container.
 */
public interface IControlGroupContext {
    IDADevice getDevice();

    IDeviceObject getDeviceObject();

    /**
     * Min and max user levels and the visibility condition for the group.
     */
    IControlGroupConfiguration getConfiguration();

    Container getContainer();

}
