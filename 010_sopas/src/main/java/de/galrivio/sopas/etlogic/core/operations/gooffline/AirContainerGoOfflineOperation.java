/*
 * Takes an Air device offline. The state machine enters GOING_OFFLINE, the devicelet is told to go
 * offline, and then the state moves to COMMUNICATION_SET. If the devicelet's goOffline throws, the
 * exception leaves call and the state stays at GOING_OFFLINE. getDevice narrows the base device to
 * ISopasAirDevice.
 */
package de.galrivio.sopas.etlogic.core.operations.gooffline;

import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.core.operations.OperationBase;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.ISopasAirDevice;

public class AirContainerGoOfflineOperation extends OperationBase<Void> {

	public AirContainerGoOfflineOperation(ISopasAirDevice a_airdevice, IDeviceModelStateMachine a_stateMachine,
			IMessageBoxHandler a_msgBoxHandler) {

		super(a_airdevice, a_stateMachine, a_msgBoxHandler);
	}

	@Override
	public Void call() throws Exception {

		getStateMachine().triggerTransition(ModelState.GOING_OFFLINE);
		getDevice().getModelContext().getDevicelet().goOffline();
		getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);

		return null;
	}

	@Override
	public ISopasAirDevice getDevice() {

		return (ISopasAirDevice) super.getDevice();
	}
}
