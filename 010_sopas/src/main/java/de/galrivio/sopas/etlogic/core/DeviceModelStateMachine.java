/*
 * Drives a device model through its lifecycle by wrapping a generic StateMachine of ModelState
 * values with a fixed table of allowed transitions. Each transition is tied to an abstract hook
 * that subclasses implement. The instance also listens to its own machine and mirrors each new
 * state into a JavaFX read-only property on the FX thread. start must run first: it enters UP and
 * calls onUp, and triggerTransition then moves along the table.
 */
package de.galrivio.sopas.etlogic.core;

import de.galrivio.sopas.etlogic.util.IStateListener;
import de.galrivio.sopas.etlogic.util.StateMachine;
import de.galrivio.sopas.etlogic.util.StateMachineException;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.util.logging.Logger;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

/**
 * State machine used to control the model states of a device
 */
public abstract class DeviceModelStateMachine implements IStateListener<ModelState>, IDeviceModelStateMachine {

    /** Logger of this class */
    private static final Logger LOG = Logger.getLogger(DeviceModelStateMachine.class.getName());

    /** The embedded state machine */
    private final StateMachine<ModelState> m_stateMachine;

    /**
     * Holds null until stateChanged first runs. It is written only on the FX thread, so bindings
     * to currentState() update there.
     */
    private final ReadOnlyObjectWrapper<ModelState> m_currentState = new ReadOnlyObjectWrapper<>(null);

    /**
     * Creates the state machine
     */
    public DeviceModelStateMachine() {
        m_stateMachine = new StateMachine<>();
        // A typical path is UP, NEW_CREATED or EXISTING_CREATED, RUNNING, CONFIGURED,
        // COMMUNICATION_SET, GOING_ONLINE, ONLINE. Any pair not listed here is refused by the
        // embedded machine.
        m_stateMachine.addTransition(ModelState.UP, ModelState.NEW_CREATED, this::onNewCreated);
        m_stateMachine.addTransition(ModelState.UP, ModelState.EXISTING_CREATED, this::onExistingCreated);
        m_stateMachine.addTransition(ModelState.NEW_CREATED, ModelState.RUNNING, this::onRunning);
        m_stateMachine.addTransition(ModelState.NEW_CREATED, ModelState.ZOMBIE, this::onZombie);
        m_stateMachine.addTransition(ModelState.EXISTING_CREATED, ModelState.RUNNING, this::onRunning);
        m_stateMachine.addTransition(ModelState.EXISTING_CREATED, ModelState.ZOMBIE, this::onZombie);
        m_stateMachine.addTransition(ModelState.RUNNING, ModelState.CONFIGURED, this::onConfigure);
        m_stateMachine.addTransition(ModelState.CONFIGURED, ModelState.COMMUNICATION_SET, this::onSetCommunication);
        // DESTROYED is reachable only from CONFIGURED. An online model must first go ONLINE,
        // GOING_OFFLINE, COMMUNICATION_SET, CONFIGURED before it can be destroyed.
        m_stateMachine.addTransition(ModelState.CONFIGURED, ModelState.DESTROYED, this::onDestroy);
        m_stateMachine.addTransition(ModelState.DESTROYED, ModelState.ZOMBIE, this::onZombie);
        m_stateMachine.addTransition(ModelState.COMMUNICATION_SET, ModelState.GOING_ONLINE, this::onGoingOnline);
        m_stateMachine.addTransition(ModelState.COMMUNICATION_SET, ModelState.CONFIGURED, this::onRemoveCommunication);
        m_stateMachine.addTransition(ModelState.GOING_ONLINE, ModelState.ONLINE, this::onOnline);
        // A failed connect falls back to COMMUNICATION_SET, which is also where a failed
        // connection check and a completed go-offline end up.
        m_stateMachine.addTransition(ModelState.GOING_ONLINE, ModelState.COMMUNICATION_SET, this::onGoingOnlineFailed);
        m_stateMachine.addTransition(ModelState.ONLINE, ModelState.GOING_OFFLINE, this::onGoingOffline);
        m_stateMachine.addTransition(ModelState.ONLINE, ModelState.CHECK_CONNECTION, this::onCheckConnection);
        m_stateMachine.addTransition(ModelState.CHECK_CONNECTION, ModelState.ONLINE, this::onCheckConnectionSucceeded);
        m_stateMachine.addTransition(ModelState.CHECK_CONNECTION, ModelState.COMMUNICATION_SET, this::onCheckConnectionFailed);
        m_stateMachine.addTransition(ModelState.GOING_OFFLINE, ModelState.COMMUNICATION_SET, this::onOffline);
        // Registered after the table is built, so every later state change is pushed to
        // stateChanged.
        m_stateMachine.addStateListener(this);
    }

    /**
     * Starts the device model in state UP and calls {@link #onUp()}
     */
    public final void start() {
        m_stateMachine.start(ModelState.UP);
        // UP has no incoming transition in the table, so onUp is called here directly instead of
        // through a transition hook.
        onUp();
    }

    /**
     * Trigger transition to given target state
     * 
     * @param targetState
     *            The new targeted device model state
     * @return The state machine itself
     */
    @Override
    public final IDeviceModelStateMachine triggerTransition(ModelState targetState) {
        try {
            m_stateMachine.triggerTransition(targetState);
            return this;
        } catch (StateMachineException e) {
            LOG.severe(e.getMessage());
            // The exception is logged and then rethrown, so a disallowed target still reaches the
            // caller. Because the method declares no throws clause, StateMachineException is
            // unchecked.
            throw e;
        }
    }

    /**
     * Returns the current state of the model
     * 
     * @return The current model state
     */
    @Override
    public final ModelState getCurrentState() {
        return m_stateMachine.getCurrentState();
    }

    /**
     * Checks if the given transition is allowed based on current model state
     * 
     * @param targetState
     *            State to transition to
     * @return true: transition allowed; false: transition not allowed
     */
    public final boolean isTransitionAllowed(ModelState targetState) {
        // Lets callers test a target before triggerTransition, which would otherwise throw.
        return m_stateMachine.isTransitionAllowed(targetState);
    }

    @Override
    public final void stateChanged(ModelState oldState, ModelState newState) {
        LOG.fine(new StringBuilder("State changed: ").append(oldState).append(" -> ").append(newState).toString());
        // runLaterAndWait blocks the thread that changed the state until the FX thread has stored
        // the new value.
        FXUtil.runLaterAndWait(() -> m_currentState.set(newState));
    }

    @Override
    public final ReadOnlyObjectProperty<ModelState> currentState() {
        return m_currentState.getReadOnlyProperty();
    }

    /**
     * Called only by start, after the machine has entered UP.
     */
    protected abstract void onUp();

    protected abstract void onNewCreated();

    protected abstract void onExistingCreated();

    protected abstract void onRunning();

    protected abstract void onConfigure();

    protected abstract void onSetCommunication();

    protected abstract void onRemoveCommunication();

    /**
     * This hook and those below run only through the transition named in the table.
     */
    protected abstract void onGoingOnline();

    protected abstract void onGoingOnlineFailed();

    protected abstract void onOnline();

    protected abstract void onGoingOffline();

    protected abstract void onOffline();

    protected abstract void onCheckConnection();

    protected abstract void onCheckConnectionSucceeded();

    protected abstract void onCheckConnectionFailed();

    protected abstract void onDestroy();

    /**
     * Reached from NEW_CREATED, EXISTING_CREATED or DESTROYED. ZOMBIE has no outgoing transition
     * in the table.
     */
    protected abstract void onZombie();

}
