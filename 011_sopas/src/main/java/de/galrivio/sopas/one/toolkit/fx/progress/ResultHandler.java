/*
 * Ignores results and logs exceptions as severe under the runtime class's logger, unless the task
 * was cancelled.
 */
package de.galrivio.sopas.one.toolkit.fx.progress;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ResultHandler<T> implements IResultHandler<T> {

	@Override
	public void handleResult(final T aResult) {
	}

	@Override
	public void handleException(final Exception aEx, final boolean aIsCancelled) {
		if (!aIsCancelled) {
			final Logger l_logger = Logger.getLogger(getClass().getName());
			l_logger.log(Level.SEVERE, "Exception while task excution", aEx);
		}
	}
}
