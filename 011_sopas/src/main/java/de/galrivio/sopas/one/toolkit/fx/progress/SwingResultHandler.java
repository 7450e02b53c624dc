package de.galrivio.sopas.one.toolkit.fx.progress;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class SwingResultHandler<T> implements IResultHandler<T> {


	/**
	 * Passes the result of a background operation to {@link #doHandleResult(Object)} on the EDT.
	 *
	 * @param aResult The result of a background computation.
	 */
	@Override
	public final void handleResult(final T aResult) {
		// Runs directly when already on the EDT, otherwise it is posted with invokeLater, so
		// subclasses always handle results on the EDT and the calling thread does not wait.
		if (SwingUtilities.isEventDispatchThread()) {
			doHandleResult(aResult);
		} else {
			SwingUtilities.invokeLater(() -> doHandleResult(aResult));
		}
	}

	/**
	 * Override to consume the result; by default it is ignored.
	 */
	protected void doHandleResult(T result) {

	}

	/**
	 * Passes an exception thrown during the background computation to
	 * {@link #doHandleException(Exception, boolean)} on the EDT.
	 *
	 * @param aEx the exception thrown during the background computation
	 * @param aIsCancelled whether the task was canceled
	 */
	@Override
	public final void handleException(final Exception aEx, final boolean aIsCancelled) {
		// Same EDT rule as for results.
		if (SwingUtilities.isEventDispatchThread()) {
			doHandleException(aEx, aIsCancelled);
		} else {
			SwingUtilities.invokeLater(() -> doHandleException(aEx, aIsCancelled));
		}
	}

	/**
	 * The default logs every exception at SEVERE, including cancellations.
	 */
	protected void doHandleException(Exception aEx, boolean aIsCancelled) {
		Logger l_logger = Logger.getLogger(getClass().getName());
		l_logger.log(Level.SEVERE, "Exception while task excution", aEx);
	}
}
