/*
 * Checks that a pause followed at once by resume, both issued while the worker thread is blocked
 * inside work(), leaves the worker running. The anonymous worker signals entry, counts one pass
 * and blocks until released. The test needs a second pass, so a lost resume leaves it undone and
 * the three-second wait fails.
 */
package de.galrivio.sopas.terminalfx.internal.common;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A worker paused and resumed while it is still inside work() goes on working.
 */
public class WorkerTest {

	@Test
	public void resumeBeforeThePauseIsEnteredKeepsTheWorkerWorking() throws Exception {
		CountDownLatch l_inWork = new CountDownLatch(1);
		CountDownLatch l_release = new CountDownLatch(1);
		CountDownLatch l_worked = new CountDownLatch(2);
		Worker l_worker = new Worker() {
			@Override
			protected void work() {
				l_inWork.countDown();
				l_worked.countDown();
				try {
					l_release.await();
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		};
		l_worker.start();
		try {
			assertTrue(l_inWork.await(5, TimeUnit.SECONDS));
			l_worker.pause();
			l_worker.resume();
			l_release.countDown();
			assertTrue(l_worked.await(3, TimeUnit.SECONDS));
		}
		finally {
			// Counting down a latch that is already at zero is harmless. This call frees a blocked
			// work() when an assertion failed earlier, so stopping the worker is not held up by
			// that pass.
			l_release.countDown();
			l_worker.syncStop();
		}
	}
}
