package de.galrivio.sopas.devices.extender.sudd;

import de.galrivio.sopas.framework.common.repository.extender.IExtender;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;

/**
 * The Status Bar extender.
 *
 */
public interface IStatusBarExtender extends IExtender {

    /**
     * The extender ID; used to register an extender instance for lookup.
     */
    String EXTENDER = "StatusBar"; //$NON-NLS-1$

    /**
     * Provides the control info for the status bar.
     *
     * @return the control info for the status bar.
     */
    ControlInfo getControlInfo();
}
