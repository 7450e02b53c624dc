/*
 * Brings a multi-slot system online in stages, using the system's model-context state machine. The
 * system first moves to GOING_ONLINE. Each slot in COMMUNICATION_SET is then connected, its
 * identity is read and checked, and it is marked ONLINE. Only after all slots pass does the system
 * become ONLINE and run the follow-up chosen by the go-online strategy. If a slot fails, it
 * reverts itself. The outer handler then reverts the system and takes slots that were already
 * online back offline before rethrowing.
 */
package de.galrivio.sopas.etlogic.core.operations.goonline;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.etlogic.modelcontext.ExtendedMatchingException;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Operation to go online with an iDEFIX system.
 */
public class IdefixSystemGoOnlineOperation extends GoOnlineOperation {

	private static final Logger LOG = Logger.getLogger(IdefixSystemGoOnlineOperation.class.getName());

	public IdefixSystemGoOnlineOperation(IETDevice device, IDeviceModelStateMachine stateMachine, IMessageBoxHandler msgBoxHandler, ITaskProgressSupport progressSupport, GoOnlineStrategy strategy, ISynchCheckCallback synchCheckCallback) {
		super(device, stateMachine, msgBoxHandler, progressSupport, strategy, synchCheckCallback);
	}

	@Override
	public Void call() throws Exception {

		// The system enters GOING_ONLINE before any slot is touched, so the outer catch can use
		// that state to tell that the system never reached ONLINE.
		getDevice().getModelContext().getStateMachine().triggerTransition(ModelState.GOING_ONLINE);
		try {
			for (IDFXSystemSlot s : getDevice().toSystem().getSystemSlots()) {
				// The cast sits outside the inner try, so a slot that is not an ETSlotModelContext
				// fails with ClassCastException straight into the outer rollback.
				ETSlotModelContext l_slotModelContext = (ETSlotModelContext) s;
				try {
					// Only slots in COMMUNICATION_SET are brought online; slots in any other state
					// are skipped and left untouched.
					if (l_slotModelContext.getStateMachine().getCurrentState().equals(ModelState.COMMUNICATION_SET)) {
						l_slotModelContext.getStateMachine().triggerTransition(ModelState.GOING_ONLINE);
						goOnlineWithCoreDevice(l_slotModelContext.getCoreDevice(), l_slotModelContext);
						// The DeviceIdent variable is read from the connected device, and its Name
						// and Version children feed the slot's matcher.
						IDANode l_ident = l_slotModelContext.getCoreDevice().getCommunicator().getSclDevice().getVariable("DeviceIdent").read();
						String l_name = l_ident.getChild("Name").getString();
						String l_version = l_ident.getChild("Version").getString();
						if (!l_slotModelContext.getMatcher().matches(l_name, l_version)) {
							// On a mismatch the slot is disconnected and reverted before the
							// throw, so the inner catch sees COMMUNICATION_SET and does not
							// disconnect it a second time.
							l_slotModelContext.getCoreDevice().goOffline();
							l_slotModelContext.getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
							throw new ExtendedMatchingException("The subdevice is not compatible");
						}
						l_slotModelContext.getStateMachine().triggerTransition(ModelState.ONLINE);
					}
				} catch (Exception e) {
					LOG.log(Level.SEVERE, String.format("Failed to go online with slot %s: %s", l_slotModelContext.getId(), e.getMessage()));
					// Only a slot stuck in GOING_ONLINE is reverted here. Rethrowing ends the
					// loop, so later slots are never attempted.
					if (l_slotModelContext.getStateMachine().getCurrentState().equals(ModelState.GOING_ONLINE)) {
						l_slotModelContext.getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
						l_slotModelContext.getCoreDevice().goOffline();
					}
					throw e;
				}
			}
			// The system becomes ONLINE only once every eligible slot has passed the identity
			// check.
			getDevice().getModelContext().getStateMachine().triggerTransition(ModelState.ONLINE);
			try {
				// Cyclic jobs stay suspended during the follow-up, and the finally block resumes
				// them even when the follow-up fails.
				suspendCyclicJobs();
				switch (getGoOnlineStrategy()) {
					case IMMEDIATE_UPLOAD:
						doUpload();
						break;
					case SYNCHRONIZE:
						doSynchCheck();
						break;
					// SILENT_DOWNLOAD performs no follow-up in this operation.
					case SILENT_DOWNLOAD:
						break;
					case NO_ACTION:
					default:
						LOG.fine("Go online completed without further actions");
						break;
				}
			} catch (Exception e) {
				LOG.log(Level.SEVERE, e.getMessage(), e);
				// Follow-up errors are logged and swallowed, so the system and its slots stay
				// ONLINE and the outer rollback is not reached.
				return null;
			} finally {
				resumeCyclicJobs();
			}
		} catch (Exception e) {
			LOG.log(Level.FINE, String.format("Failed to go online with system: %s", e.getMessage()));
			// For example, with three slots where the second fails the check: the second reverted
			// itself, the system is still GOING_ONLINE and reverts, the first is taken offline
			// below, and the third was never touched.
			if (getDevice().getModelContext().getStateMachine().getCurrentState() == ModelState.GOING_ONLINE) {
				getDevice().getModelContext().getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
			}
			for (IDFXSystemSlot s : getDevice().toSystem().getSystemSlots()) {
				ETSlotModelContext l_slot = (ETSlotModelContext) s;
				try {
					if (l_slot.getStateMachine().getCurrentState().equals(ModelState.ONLINE)) {
						// A slot passes through GOING_OFFLINE on its way back to
						// COMMUNICATION_SET. Each slot's failure is only logged, so one bad slot
						// does not stop the others from being reverted.
						l_slot.getStateMachine().triggerTransition(ModelState.GOING_OFFLINE);
						l_slot.getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
						l_slot.getCoreDevice().goOffline();
					}
				} catch (Exception ee) {
					LOG.log(Level.FINE, String.format("Failed to go offline with slot %s: %s", l_slot.getId(), ee.getMessage()));
				}
			}
			// The original exception is rethrown after the cleanup, so callers see the slot or
			// system failure rather than any cleanup error.
			throw e;
		}

		return null;
	}
}
