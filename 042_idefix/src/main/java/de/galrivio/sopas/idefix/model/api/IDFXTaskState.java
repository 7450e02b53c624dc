package de.galrivio.sopas.idefix.model.api;

/**
 * All task states have to implement this interface. A state is used to notify the type of the
 * background task which is currently running. Implementation examples are:
 * <p>
 * Task Bar states, Status Bar states, and so on.
 * <p>
 */
public interface IDFXTaskState {

}
