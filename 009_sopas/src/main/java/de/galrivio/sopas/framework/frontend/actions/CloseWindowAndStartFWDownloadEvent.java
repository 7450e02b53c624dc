/*
 * A reconnect event that carries the affected device and an Answer. The answer starts as NO and
 * can be replaced through setAnswer. Both creation and each setAnswer call log the current
 * thread's name at FINEST.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.framework.device.model.events.IReconnectEvent;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class CloseWindowAndStartFWDownloadEvent implements IReconnectEvent {
	
    private static final Logger LOG = Logger.getLogger(CloseWindowAndStartFWDownloadEvent.class.getName());
	
	private final IETDevice	m_device;
	private Answer			m_answer;
	
	public CloseWindowAndStartFWDownloadEvent(final IETDevice ietDevice) {
		// The guard avoids building the message string when FINEST logging is off.
		if (LOG.isLoggable(Level.FINEST)) {
		    LOG.log(Level.FINEST, new StringBuilder("CloseWindowAndStartFWDownloadEvent created in thread ").append(Thread.currentThread().getName()).toString());
        }
		m_device = ietDevice;
		// Until setAnswer is called, getAnswer reports NO.
		m_answer = Answer.NO;
	}
	
	public IETDevice getDevice() {
		return m_device;
	}
	
	public void setAnswer(final Answer answer) {
		if (LOG.isLoggable(Level.FINEST)) {
		    LOG.log(Level.FINEST, new StringBuilder("Answer ").append(answer).append(" in thread ").append(Thread.currentThread().getName()).toString());
		}
		m_answer	= answer;
	}
	
	public Answer getAnswer() {
		return m_answer;
	}
}
