/*
 * Creates a device communicator for a core device and takes a communicator back through
 * releaseCommunicator.
 */
package de.galrivio.sopas.framework.device.communicator;

import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.IDeviceCommunicator;

public interface ICommunicatorFactory
{

    IDeviceCommunicator createCommunicator(ICoreDevice coreDevice);

    void releaseCommunicator(IDeviceCommunicator communicator);

}
