/*
 * Runs doWork at once when already on the Swing event thread; otherwise it queues doWork there and
 * returns without waiting.
 */
package de.galrivio.sopas.framework.frontend.actions;

import javax.swing.SwingUtilities;

public abstract class SwingAsynchronRunnable implements Runnable {

	protected abstract void doWork();

	public final void doRun() {
		if (SwingUtilities.isEventDispatchThread()) {
			doWork();
		} else {
			SwingUtilities.invokeLater(this);
		}
	}

	@Override
	public final void run() {
		doWork();
	}
}
