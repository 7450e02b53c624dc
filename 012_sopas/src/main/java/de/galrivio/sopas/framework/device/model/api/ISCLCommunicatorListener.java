package de.galrivio.sopas.framework.device.model.api;

import de.galrivio.sopas.framework.device.model.CommState;

/**
 * Both callbacks pass the old and new values, so listeners need not track the previous state.
 */
public interface ISCLCommunicatorListener {

    /**
     * Signals that the state of the device communicator changed.
     */
	void stateChanged(CommState oldState, CommState newState);

    /**
     * Signals that the device match type (perfect or compatibility match) of the device communicator
     * has changed.
     */
	void deviceMatchTypeChanged(IDeviceCommunicator.DeviceMatchType oldDeviceMatchType, IDeviceCommunicator.DeviceMatchType newDeviceMatchType);
}
