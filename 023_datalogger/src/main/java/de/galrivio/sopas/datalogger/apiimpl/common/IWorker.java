package de.galrivio.sopas.datalogger.apiimpl.common;

/**
 * The sync and waitFor methods block the calling thread until the worker reaches the state named.
 */
public interface IWorker
{

    public abstract boolean isPaused();

    public abstract void start();

    public abstract void resume();

    /**
     * Pause this worker and wait for it to pause.
     * 
     * <p>
     * The worker will be paused at the end of the next iteration of working
     * </p>.
     */
    public abstract void syncPause() throws InterruptedException;

    /**
     * Stop this worker and wait for it to stop.
     */
    public abstract void syncStop() throws InterruptedException;

    /**
     * Wait for this worker to stop. Waits until a previous stop() call has completed.
     * 
     * @param timeout
     *        Timeout to wait in milliseconds.
     * 
     * @return True if worker stopped during timeout, false otherwise.
     */
    public abstract boolean waitForStop( final long timeout ) throws InterruptedException ;
}
