package de.galrivio.sopas.framework.device.model.api;

public enum SynchronState {

    SYNCHRONOUS,    // value is in sync with the device

    NONSYNCHRONOUS, // value is not in sync with the device

    /**
     * The value is neither known to be in sync nor known to be out of sync.
     */
    UNDEFINED       // synchronization state is undefined
}
