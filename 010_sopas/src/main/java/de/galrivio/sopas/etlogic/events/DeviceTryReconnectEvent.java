package de.galrivio.sopas.etlogic.events;

import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Event asking whether a reconnect to a device shall be tried.
 *
 */
public class DeviceTryReconnectEvent {

	public enum Answer {
		YES,
		NO;
	}

	private static final Logger LOG = Logger.getLogger(
				DeviceTryReconnectEvent.class.getName());
	
	private final IETDevice m_device;
	private final int m_millisecondsUntilReconnect;
	private final CountDownLatch m_latch;
	/**
	 * Written before the latch is counted down, so a thread released from await() on that latch
	 * sees the stored answer without further locking.
	 */
	private Answer m_answer;

	/**
	 * Constructor. The answer defaults to {@link Answer#NO}.
	 * @param device indicates the device to which reconnect shall be tried
	 * @param millisecondsUntilReconnect indicates how many milliseconds remain until reconnect
	 * @param latch CountDownLatch to countDown() as soon as answer is set 
	 * 		from registered handler.
	 */
	public DeviceTryReconnectEvent(IETDevice device, int millisecondsUntilReconnect,
			CountDownLatch latch) {
		// The guard avoids building the message string unless FINEST logging is enabled.
		if (LOG.isLoggable(Level.FINEST)) {
			LOG.log(Level.FINEST, new StringBuilder("TryReconnectEvent created in thread ")
					.append(Thread.currentThread().getName()).toString());
		}
		this.m_device = device;
		this.m_millisecondsUntilReconnect = millisecondsUntilReconnect;
		this.m_latch = latch;
		this.m_answer = Answer.NO;
	}

	public IETDevice getDevice() {
		return m_device;
	}
	
	public int getMillisecondsUntilReconnect() {
		return m_millisecondsUntilReconnect;
	}

	public void setAnswer(Answer answer) {
		if (LOG.isLoggable(Level.FINEST)) {
			LOG.log(Level.FINEST, new StringBuilder("Answer ").append(answer)
					.append(" in thread ").append(Thread.currentThread().getName())
					.toString());
		}
		m_answer = answer;
		// Counts down only after storing the answer. Every call counts down once, so with a latch
		// of count 1 a later call changes the answer but releases no one.
		m_latch.countDown();
	}

	public Answer getAnswer() {
		return m_answer;
	}
}
