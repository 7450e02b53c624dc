package de.galrivio.sopas.idefix.binding.internal.uidispatching;

/**
 * Used to run code in a dedicated Thread.
 */
public interface IDeviceExecutor {

    /**
     * Checks if the current thread is the Thread that is represented by the IDeviceExecutor.
     */
    void checkExecutorThread();
}
