package de.galrivio.sopas.framework.device.model.events;

import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dispatched to notify the listening controller that the reconnect is
 * unexpected and the user should decide whether to reconnect now or 
 * later.
 */
public final class SwingTryReconnectEvent implements IReconnectEvent {
    
    private static final Logger LOG = 
			Logger.getLogger(SwingTryReconnectEvent.class.getName()); 

    private final ICoreDevice m_device;
    private final int m_millisecondsUntilReconnect;
    private final CountDownLatch m_latch;
    private IReconnectEvent.Answer m_answer;
    
    public SwingTryReconnectEvent(final ICoreDevice device, final int millisecondsUntilReconnect, final CountDownLatch latch) {
		// The guard skips building the message string when FINEST logging is off.
		if ( LOG.isLoggable( Level.FINEST ) ) {
			LOG.log(Level.FINEST, "TryReconnectEvent created in thread " + Thread.currentThread().getName());
		}
        
        m_device = device;
        m_millisecondsUntilReconnect = millisecondsUntilReconnect;
        m_latch = latch;
        // A reader that runs before setAnswer sees NO, never null.
        m_answer = IReconnectEvent.Answer.NO;
    }
    
    /**
     * Gets the device which closed suddenly.
     * @return a device 
     */
    public ICoreDevice getDevice() {
        return m_device;
    }
    
    /**
     * Gets the duration left until reconnect after the close.
     * @return milliseconds 
     */
    public int getMillisecondsUntilReconnect() {
        return m_millisecondsUntilReconnect;
    }
    
    @Override
    public void setAnswer(final IReconnectEvent.Answer answer) {
		if ( LOG.isLoggable( Level.FINEST ) ) {
			LOG.log(Level.FINEST, "Answer " + answer + " in thread " + Thread.currentThread().getName());
		}
        m_answer = answer;
        // The answer must be stored before counting down. countDown happens-before a returning
        // await, so a released thread sees this value; swapping the two lines loses that
        // guarantee. Each call counts down once more.
        m_latch.countDown();
    }
    
    @Override
    public IReconnectEvent.Answer getAnswer() {
        return m_answer;
    }
}
