/*
 * Runs a background task that unassigns a device from a system slot, but only after the user
 * confirms in a dialog built by the validation handler. The result handler receives the same
 * message box handler and an optional global result handler. In doWork, an online slot is first
 * stepped through GOING_OFFLINE and COMMUNICATION_SET, then the system removes the assignment, and
 * the slot's state machine is moved to CONFIGURED. Progress reports received as a message listener
 * are passed on to the task's progress.
 */
package de.galrivio.sopas.etlogic.tasks.system;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Use case: remove assignment from slot - a slot in a EtSystem contains a EtDevice.
 * This use case has a confirmation dialog to make sure the user really wants this.
 */
public class RemoveAssignmentFromSlotTask extends GlobalTask<Void> implements IMessageListener {

    // -- Fields --
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(RemoveAssignmentFromSlotTask.class);

    private final ETSlotModelContext    m_slot;
    private final IETSystem             m_system;
    
    // -- Construction --
    public RemoveAssignmentFromSlotTask(IETSystem system, IDFXSystemSlot slot) {
        // The primary stage from the application context becomes the owner window of the
        // confirmation and result dialogs.
        this(AppContext.getBean("PrimaryStage", Stage.class), system, slot);
    }

    public RemoveAssignmentFromSlotTask(Window owner, IETSystem system, IDFXSystemSlot cSlot) {
        // No global result handler is given here, so only the message box handler sees the
        // outcome.
        this(system, cSlot, new FXMessageBoxHandler(owner), null);
    }


    public RemoveAssignmentFromSlotTask(IETSystem system, IDFXSystemSlot cSlot, 
        final IMessageBoxHandler handler, IResultHandler<Void> globalResultHandler) {
        super(RES.getString("RemoveDeviceFromSlotTask.title"),
            new RemoveAssignmentFromSlotValidationHandler(handler, cSlot.getLabel()),
            new RemoveAssignmentFromSlotResultHandler(handler, globalResultHandler));

        // The slot must be an ETSlotModelContext, otherwise this cast throws a ClassCastException
        // after the superclass is already built.
        m_slot      = (ETSlotModelContext) cSlot;
        m_system    = system;
    }

    // -- Overrides of Task --

    @Override
    public Void doWork() throws Exception {
        // Only an online slot needs the two intermediate transitions; a slot in any other state
        // goes straight to removal.
        if (m_slot.getStateMachine().getCurrentState().equals(ModelState.ONLINE)) {
            m_slot.getStateMachine().triggerTransition(ModelState.GOING_OFFLINE);
            m_slot.getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
        }

        m_system.removeAssignmentFromSlot(m_slot);

        // After removal the slot always ends in CONFIGURED, whatever state it had before.
        m_slot.getStateMachine().triggerTransition(ModelState.CONFIGURED);

        return null;
    }

    // -- Overrides and implementations of IMessageListener --
    public void receive(final IMessage message) {
        // NOP
    }

    /**
     * Forwards progress reports to the task's own progress, e.g. done 3 of total 10 shows 30
     * percent.
     */
    public void progress(long done, long total) {
        updateProgress(done, total);
    }
}
