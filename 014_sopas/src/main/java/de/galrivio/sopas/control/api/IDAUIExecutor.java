package de.galrivio.sopas.control.api;

import java.awt.Component;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Instances of {@link IDAUIExecutor} provide methods for synchronously
 * or asynchronously invoking some callable on the device model.
 */

public interface IDAUIExecutor {

    /**
     * Asynchronously invoke the provided task.
     *
     * @param <T> the type of the result provided
     * @param task the task to be invoked
     */
    public <T> void invokeLater( final Callable<T> task );

    /**
     * Invoke the provided task and wait for the
     * invocation to happen.
     *
     * @param <T> the type of the result provided
     * @param task the task that shall be executed
     * @return the result of the task execution
     *
     * @throws InterruptedException in case that the execution got interrupted
     * @throws ExecutionException in case that an exception happened during execution
     */
    public <T> T invokeAndWait(final Callable<T> task)
        throws InterruptedException, ExecutionException;

	  /**
	   * Invoke the provided task and return immediately
	   * to the caller. During the execution time all keyboard and mouse
	   * entries will be eaten.
	   *
	   * @param <T> the type of the result provided
	   * @param callable the task
	   * @param parent the container over which the busyblocker should be painted.
	   * Can be null.
	   */
	  public <T> void invokeAndBlockUI(final DAUICallable<T> callable, final Component parent);

}
