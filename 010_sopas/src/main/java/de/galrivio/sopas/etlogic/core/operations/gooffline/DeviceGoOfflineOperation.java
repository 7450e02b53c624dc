/*
 * Takes one device offline by entering GOING_OFFLINE, calling goOffline on its core device and
 * then moving to COMMUNICATION_SET. A failing goOffline propagates out of call and leaves the
 * state at GOING_OFFLINE.
 */
package de.galrivio.sopas.etlogic.core.operations.gooffline;

import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.core.operations.OperationBase;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;

public class DeviceGoOfflineOperation extends OperationBase<Void> {

	public DeviceGoOfflineOperation(
			IETDevice a_idefixDevice,
			IDeviceModelStateMachine a_stateMachine,
			IMessageBoxHandler a_msgBoxHandler) {

		super(a_idefixDevice, a_stateMachine, a_msgBoxHandler);
	}

	@Override
	public Void call() throws Exception {

		getStateMachine().triggerTransition(ModelState.GOING_OFFLINE);

		getDevice().getCoreDevice().goOffline();

		getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);

		return null;
	}
}
