/*
 * Enumerates the states a model context goes through; other code observes these states to enable
 * or disable controls.
 */
package de.galrivio.sopas.etlogic.core;

/** State of the model context 
 */
public enum ModelState {
    UP,
    NEW_CREATED,
    EXISTING_CREATED,
    RUNNING,
    CONFIGURED,
    COMMUNICATION_SET,
    GOING_ONLINE,
    ONLINE,
    CHECK_CONNECTION,
    GOING_OFFLINE,
    DESTROYED,
    ZOMBIE;
}
