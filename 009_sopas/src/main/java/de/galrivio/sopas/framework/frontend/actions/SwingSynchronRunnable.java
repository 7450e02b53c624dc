/*
 * Runs doWork on the Swing event thread and blocks the caller until it finishes, using a one-shot
 * latch. On the event thread it runs inline. Instances are single-use. An exception thrown on the
 * event thread is not passed back to the waiting caller.
 */
package de.galrivio.sopas.framework.frontend.actions;

import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

public abstract class SwingSynchronRunnable implements Runnable {

	private CountDownLatch m_latch;
	private boolean m_invoked;

	public SwingSynchronRunnable() {
		m_latch = new CountDownLatch(1);
	}

	protected abstract void doWork();

	public final void doRun() {
		if (m_invoked) {
			throw new IllegalStateException("This runnable was invoked. Don't re-use instances of this class");
		}
		m_invoked = true;
		if (SwingUtilities.isEventDispatchThread()) {
			doWork();
		} else {
			SwingUtilities.invokeLater(this);
			try {
				m_latch.await();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}	
	}
	
	@Override
	public final void run() {
		try {
			doWork();			
		} finally {
			m_latch.countDown();
		}
	}
}
