package de.galrivio.sopas.scl.internal.refresh;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAVariable;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Representation of a refresh job for a variable that provides events
 */
final class VariableEventJob extends RefreshJob {

    private static final Logger LOG = Logger.getLogger(VariableEventJob.class.getName());

    private final IRefreshConsumer m_consumer;
    private final IRefreshController m_controller;
    private IDAVariable m_variable;

    /**
     * Constructor
     * 
     * @param variable
     *            the variable to read
     * @param consumer
     *            the consumer to call back
     * @param controller
     *            the controller offering environmental stuff
     */
    VariableEventJob(IDAVariable variable, IRefreshConsumer consumer, IRefreshController controller) {
        m_variable = variable;
        m_consumer = consumer;
        m_controller = controller;
    }

    @Override
    void start() throws DAException {
        LOG.log(Level.FINE, "Starting variable event job: " + this.toString());
        super.start();
        // Event registration comes last, after the base start.
        m_controller.registerEvent(m_variable, m_consumer);
    }

    @Override
    void stop() throws DAException {
        // Unregisters the same variable and consumer pair that start() registered, before the base
        // stop runs. This is the reverse order of start().
        m_controller.unregisterEvent(m_variable, m_consumer);
        super.stop();
        LOG.log(Level.FINE, "Stopped variable event job: " + this.toString());
    }

    public IDAVariable getVariable() {
        return m_variable;
    }

    @Override
    public String toString() {
        // The consumer's event identifier tells apart the log lines of different event jobs.
        return m_consumer.getEventIdentifier() + " / " + super.toString();
    }

}
