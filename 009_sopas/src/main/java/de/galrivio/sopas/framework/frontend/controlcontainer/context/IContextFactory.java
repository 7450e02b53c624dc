/*
 * Builds contexts for control groups and for single controls within a group. A group context is
 * created first and then passed to each createControlContext call.
 */
package de.galrivio.sopas.framework.frontend.controlcontainer.context;

import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;

import java.awt.Container;

/**
 * Creates control contexts.
 * 
 */
public interface IContextFactory {
    /**
     * Creates a control context out of a ControlInfo.
     */
    IDAControlContext createControlContext(final IControlGroupContext groupContext, final Container container,
            final ControlInfo controlInfo);

    /**
     * Creates the context for a whole group from its info, the panel it lives in and its device
     * object.
     */
    IControlGroupContext createControlGroupContext(final ControlGroupInfo info, final Container panel,
            final IDeviceObject deviceObject);
}
