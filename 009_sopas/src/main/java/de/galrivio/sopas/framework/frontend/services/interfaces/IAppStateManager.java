/*
 * Extends the read-only IAppStateInfo with calls that change or announce the managed device,
 * register and remove listeners, and terminate the manager.
 */
package de.galrivio.sopas.framework.frontend.services.interfaces;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.services.common.IAppStateListener;

public interface IAppStateManager extends IAppStateInfo {

    void setDevice(IDeviceObject value);

    void mapDevice(IDeviceObject value);

    void addAppStateListener(IAppStateListener listener);

    void removeAppStateListener(IAppStateListener listener);

    void terminate();
}
