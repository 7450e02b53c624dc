package de.galrivio.sopas.scl;

/**
 * Observer which gets informed by a {@link ISOPASConnection} when the 
 * state of the connection has changed.
 */
public interface IConnectionStateListener {
    /**
     * Method which gets called by a 
     * {@link ISOPASConnection} when the 
     * state of the connection has changed.
     * @param oldState The state before the change
     * @param newState The state after the change
     */
    void connectionStateChanged(final IConnection.State oldState, final IConnection.State newState);
}
