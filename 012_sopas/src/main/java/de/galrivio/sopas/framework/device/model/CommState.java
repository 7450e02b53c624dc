/*
 * Communication states, with transitional steps between offline and online.
 */
package de.galrivio.sopas.framework.device.model;

public enum CommState {
    OFFLINE, GOING_ONLINE, ONLINE, GOING_OFFLINE, CHECK_CONNECTION;
}
