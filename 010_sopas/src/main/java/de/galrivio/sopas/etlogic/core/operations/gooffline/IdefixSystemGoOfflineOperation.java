/*
 * Takes a system device and its slots offline in two passes around the system's own move to
 * COMMUNICATION_SET. First the system enters GOING_OFFLINE, and each slot currently ONLINE follows
 * it into GOING_OFFLINE. After the system reaches COMMUNICATION_SET, each slot found in
 * GOING_OFFLINE is moved to COMMUNICATION_SET and its core device goes offline. A failure on one
 * slot is logged and the loop continues, so one slot cannot stop the others.
 */
package de.galrivio.sopas.etlogic.core.operations.gooffline;

import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.core.operations.OperationBase;
import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.etlogic.modelcontext.IETSystemSlot;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.logging.Logger;

public class IdefixSystemGoOfflineOperation extends OperationBase<Void> {

	private static final Logger LOG = Logger.getLogger(IdefixSystemGoOfflineOperation.class.getName());

	public IdefixSystemGoOfflineOperation(IETDevice a_idefixDevice, IDeviceModelStateMachine a_stateMachine,
			IMessageBoxHandler a_msgBoxHandler) {

		super(a_idefixDevice, a_stateMachine, a_msgBoxHandler);
	}

	@Override
	public Void call() throws Exception {

		getStateMachine().triggerTransition(ModelState.GOING_OFFLINE);

		for (IETSystemSlot s : getDevice().toSystem().getSystemSlots()) {

			// Every slot is cast to ETSlotModelContext. The cast sits outside the try, so a slot
			// of another type throws ClassCastException out of call.
			ETSlotModelContext l_slotModelContext = (ETSlotModelContext) s;

			try {

				// take only the online devices, the other have nothing to do with it
				if (l_slotModelContext.getStateMachine().getCurrentState().equals(ModelState.ONLINE)) {

					l_slotModelContext.getStateMachine().triggerTransition(ModelState.GOING_OFFLINE);
				}
			}
			catch (Exception e) {

				LOG.severe("Failed to set the slot (id=" + l_slotModelContext.getId() + ") into GoingOfflineState.");
			}

		}

		getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);

		for (IETSystemSlot s : getDevice().toSystem().getSystemSlots()) {

			ETSlotModelContext l_slotModelContext = (ETSlotModelContext) s;

			try {

				// take only the going offline devices, the other have nothing to do with it
				if (l_slotModelContext.getStateMachine().getCurrentState().equals(ModelState.GOING_OFFLINE)) {

					l_slotModelContext.getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
					// The state change comes before goOffline, so when goOffline fails the error
					// is logged while the slot already reports COMMUNICATION_SET.
					l_slotModelContext.getCoreDevice().goOffline();
				}

			}
			catch (Exception e) {

				LOG.severe(
						"Failed to set the slot (id=" + l_slotModelContext.getId() + ") into CommunicationSetState.");
			}
		}

		return null;
	}
}
