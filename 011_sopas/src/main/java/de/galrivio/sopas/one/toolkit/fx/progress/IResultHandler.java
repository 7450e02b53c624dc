package de.galrivio.sopas.one.toolkit.fx.progress;

/**
 * The IResultHandler will handle the result of an executed task.
 *
 * @param <T> the type of the result.
 */
public interface IResultHandler<T> {

	/**
	 * Handles the result of a background operation.
	 *
	 * @param aResult The result of a background computation.
	 */
	void handleResult(final T aResult);

	/**
	 * Handles an exception thrown during the background computation.
	 *
	 * @param aEx the exception thrown during the background computation
	 * @param aIsCancelled whether the task was canceled
	 */
	void handleException(final Exception aEx, final boolean aIsCancelled);
}
