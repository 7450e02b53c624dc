package de.galrivio.sopas.etlogic.core;

import javafx.beans.property.ReadOnlyObjectProperty;

/**
 * Interface of a state machine used to control the different states of a device model
 */
public interface IDeviceModelStateMachine {

    /**
     * Trigger transition to given target state
     * 
     * @param targetState
     *            The new targeted device model state
     * @return The state machine
     */
    IDeviceModelStateMachine triggerTransition(ModelState targetState);

    /**
     * Returns the current state of the model
     * 
     * @return The current model state
     */
    ModelState getCurrentState();

    /**
     * This is the observable form of the current model state, for listeners and bindings.
     */
    ReadOnlyObjectProperty<ModelState> currentState();
}
