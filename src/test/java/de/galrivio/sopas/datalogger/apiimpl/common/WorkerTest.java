/*
 * Checks two ways a Worker must still come to an end: start() returns when initialize throws, and
 * a stop() called from enterPause ends the worker within five seconds.
 */
package de.galrivio.sopas.datalogger.apiimpl.common;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorkerTest {

	/**
	 * The timeout turns a start() that never returns into a test failure instead of a hung build.
	 */
	@Test(timeout = 10000)
	public void startReturnsWhenInitializeFails() {
		Worker l_worker = new Worker() {
			@Override
			protected void initialize() {
				throw new IllegalStateException("no data source");
			}

			@Override
			protected void work() {
			}
		};
		l_worker.start();
	}

	@Test
	public void aStopAsThePauseBeginsEndsTheWorker() throws Exception {
		// stop() comes after the worker saw the pause flag and before it waits
		Worker l_worker = new Worker() {
			@Override
			protected void work() {
				pause();
			}

			@Override
			protected void enterPause() {
				stop();
			}
		};
		l_worker.start();
		assertTrue(l_worker.waitForStop(5000));
	}
}
