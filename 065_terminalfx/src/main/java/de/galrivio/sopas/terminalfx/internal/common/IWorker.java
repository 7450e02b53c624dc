package de.galrivio.sopas.terminalfx.internal.common;

/**
 * A worker invoked cyclically on a thread of its own; extends the datalogger's worker interface by
 * the state queries and the asynchronous pause/stop the terminal uses.
 */
public interface IWorker extends de.galrivio.sopas.datalogger.apiimpl.common.IWorker
{
    /**
     * @return {@code true} if the worker has been started and is neither paused nor stopped.
     */
    public abstract boolean isRunning();

    /**
     * @return {@code true} if the worker has been stopped/terminated.
     */
    public abstract boolean isStopped();

    /**
     * Triggers a pause and returns without waiting for the worker to actually be paused.
     */
    public abstract void pause();

    /**
     * Triggers the worker to stop and returns without waiting for the worker to actually be stopped.
     */
    public abstract void stop();

    /**
     * Waits for the worker to pause but at most for the given time in milliseconds.
     *
     * @return {@code true} if the worker paused, {@code false} if the timeout elapsed before.
     */
    public abstract boolean waitForPause(final long timeout) throws InterruptedException;
}
