/*
 * Lists a logger's states: not started, running, paused and stopped.
 */
package de.galrivio.sopas.datalogger.api.common;

public enum LoggerState {
    NOT_STARTED, RUNNING, PAUSED, STOPPED
}
