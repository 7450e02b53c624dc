package de.galrivio.sopas.device.api;

/**
 * Base class for event listeners.
 */
public abstract class DAEventListener extends DACidItemListener {

    /**
     * Constructor.
     */
    public DAEventListener() {
        // nop
    }

    /** The event was received.
     * @param source the node that has changed
     * @param value the latest event value (may be null if there was no data / digital event)
     */
    public void eventReceived(final IDAEvent source, final IDANode value) {
        // do nothing in here
    }
    
   
    
    /**
     * Indicates a change of the replay mode
     * @param source Node that issued the call back
     * @param isReplayActive <code>true</code> if replay is active
     */
    public void replayActiveChanged(final IDAEvent source, final boolean isReplayActive) {
        // do nothing here, can be overwritten in subclass
    }

}
