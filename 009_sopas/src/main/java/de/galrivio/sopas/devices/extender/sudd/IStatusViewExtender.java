package de.galrivio.sopas.devices.extender.sudd;

import de.galrivio.sopas.framework.common.repository.extender.IExtender;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;

/**
 * The Status View extender.
 *
 */
public interface IStatusViewExtender extends IExtender {

    /**
     * The extender ID; used to register an extender instance for lookup.
     */
    String EXTENDER = "StatusView"; //$NON-NLS-1$

    /**
     * Provides the control group info for the status view.
     * 
     * @return the control group info for the status view.
     */
    ControlGroupInfo getControlGroupInfo();

}
