/*
 * Holds a control group's configuration together with a common context and answers device, device
 * object and container queries by delegating to that common context. Only the configuration is
 * stored apart from it.
 */
package de.galrivio.sopas.framework.frontend.controlcontainer.context;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.framework.common.IDeviceObject;

import java.awt.Container;

final class ControlGroupContext implements IControlGroupContext {
    private final IControlGroupConfiguration m_configuration;
    /**
     * Single source for device, device object and container, so all three stay consistent with one
     * another.
     */
    private final InternalCommonContext m_commonContext;

    ControlGroupContext(final InternalCommonContext commonContext,
            final IControlGroupConfiguration configuration) {
        m_commonContext = commonContext;
        m_configuration = configuration;
    }

    public IControlGroupConfiguration getConfiguration() {
        return m_configuration;
    }

    public IDADevice getDevice() {
        return m_commonContext.getDevice();
    }

    public IDeviceObject getDeviceObject() {
        return m_commonContext.getDeviceObject();
    }

    public Container getContainer() {
        return m_commonContext.getContainer();
    }


}
