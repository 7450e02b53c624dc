/*
 * Keeps one device event subscribed while the job runs. start sets the running flag and then
 * registers the event with the controller for this consumer. stop unregisters first and then
 * clears the flag. The controller takes the event identifier from the consumer, and toString uses
 * it too.
 */
package de.galrivio.sopas.scl.internal.refresh;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@link RefreshJob} for event refresh jobs.
 */
final class EventJob extends RefreshJob {

	private final static Logger LOG = Logger.getLogger(EventJob.class.getName());

	private final IRefreshConsumer m_consumer;

	private final IRefreshController m_controller;

	private IDAEvent m_event;

	EventJob(final IDAEvent event, final IRefreshConsumer consumer, final IRefreshController controller) {
		super();

		m_event = event;
		m_consumer = consumer;
		m_controller = controller;
	}

	@Override
	void start() throws DAException {
		LOG.log(Level.FINE, new StringBuilder("Starting event job: ").append(toString()).toString());
		super.start();
		m_controller.registerEvent(m_event, m_consumer);
	}

	@Override
	void stop() throws DAException {
		// If unregisterEvent throws, super.stop is skipped and the job keeps reporting running.
		m_controller.unregisterEvent(m_event, m_consumer);
		super.stop();
		LOG.log(Level.FINE, new StringBuilder("Stopped event job: ").append(toString()).toString());
	}

	@Override
	public String toString() {
		return new StringBuilder().append(m_consumer.getEventIdentifier()).append(" / ").append(super.toString()).toString();
	}

	public IDAEvent getEvent() {
		return m_event;
	}
}
