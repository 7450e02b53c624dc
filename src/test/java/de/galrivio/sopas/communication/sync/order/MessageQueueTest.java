/*
 * Checks that MessageQueue's worker thread removes messages from its buffer while it holds the
 * object in the private field m_sync. Reflection reads that lock and swaps the private
 * m_messageQueue for a buffer whose remove() records Thread.holdsLock(sync) and counts down a
 * latch. One enqueued message then drives the worker into that remove.
 */
package de.galrivio.sopas.communication.sync.order;

import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.communication.sync.napi4.IErrorListener;
import de.galrivio.sopas.communication.sync.napi4.IMessageListener;
import de.galrivio.sopas.communication.sync.napi4.INapi4Connection;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.UnboundedFifoBuffer;
import org.junit.Test;

/** The worker takes a message out of the buffer under the same lock as the reader thread puts one in. */
public class MessageQueueTest {

	/**
	 * A connection whose methods all do nothing, so the queue can start without a device.
	 */
	private static final class NoConnection implements INapi4Connection {
		public void addMessageListener(IMessageListener listener) {
		}

		public void removeMessageListener(IMessageListener listener) {
		}

		public void addErrorListener(IErrorListener listener) {
		}

		public void removeErrorListener(IErrorListener listener) {
		}

		public void send(Napi4Message msg) {
		}
	}

	/**
	 * The timeout stops the test if the worker never takes the message.
	 */
	@Test(timeout = 2000)
	public void workerRemovesUnderTheEnqueueLock() throws Exception {
		final MessageQueue queue = new MessageQueue(new NoConnection());
		Field syncField = MessageQueue.class.getDeclaredField("m_sync");
		syncField.setAccessible(true);
		final Object sync = syncField.get(queue);
		// A one-element array lets the anonymous buffer store the flag that the test thread reads
		// afterwards.
		final boolean[] locked = new boolean[1];
		final CountDownLatch removed = new CountDownLatch(1);
		Field bufferField = MessageQueue.class.getDeclaredField("m_messageQueue");
		bufferField.setAccessible(true);
		// Replaced before start(), so the worker uses the recording buffer from its first take.
		bufferField.set(queue, new UnboundedFifoBuffer() {
			@Override
			public Object remove() {
				locked[0] = Thread.holdsLock(sync);
				removed.countDown();
				return super.remove();
			}
		});
		queue.start();
		try {
			Napi4Message message = new Napi4Message();
			message.init(Napi4Message.DIRECTION_INCOMING, Napi4Message.READ_VAR_RESPONSE, null, null);
			queue.enqueue(message);
			assertTrue(removed.await(1, TimeUnit.SECONDS));
			assertTrue(locked[0]);
		} finally {
			// Stopped in finally, so the worker thread ends even when an assertion fails.
			queue.stop();
		}
	}
}
