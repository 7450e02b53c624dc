package de.galrivio.sopas.device.api;

/**
 * This class provides information for asyn requests about the progress of the operation.
 */
public abstract class DAProgressListener {
    
    /**
     * After creation of this class the progess is 0.
     * 
     * Note, that it is not guaranteed that this event is called in all cases. 
     * 
     * @param step current progress step
     * @param max maximum number of progress steps
     */
    public void progress(final int step, final int max) {
        // do nothing in here.
    }
}
