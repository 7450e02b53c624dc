/*
 * Reads one device variable periodically and hands each value to a consumer while the job runs.
 * start sets the running flag and schedules a fresh CyclicTask on the shared ITimer with the
 * instruction's period. stop cancels that same task and then clears the flag. Each run reads the
 * variable with the cyclic strategy. It passes the node to the consumer only when the context's
 * getFireValueChange returns false. A DAException is logged and does not leave run, so it never
 * reaches the timer's thread.
 */
package de.galrivio.sopas.scl.internal.refresh;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.deviceapi.VariableReader;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@link RefreshJob} implementation for cyclic refresh jobs.
 */
final class CyclicJob extends RefreshJob {

	private final static Logger LOG = Logger.getLogger(CyclicJob.class.getName());

	private final IDAVariable m_variable;

	private final DARefreshInstruction m_instruction;

	private final ITimer m_timer;

	/**
	 * The task currently scheduled, set by start and cleared by stop. cancel must get this exact
	 * instance, because EcoTimer finds tasks by reference.
	 */
	private Runnable m_task;

	private final de.galrivio.sopas.scl.internal.refresh.IRefreshConsumer m_consumer;
	
	private final IDeviceContext m_context;

	CyclicJob(final IDeviceContext context, final IDAVariable variable, final de.galrivio.sopas.scl.internal.refresh.IRefreshConsumer consumer,
			final DARefreshInstruction instruction, final ITimer timer) {
		super();
		m_context = context;
		m_variable = variable;
		m_consumer = consumer;
		m_instruction = instruction;
		m_timer = timer;
	}

	@Override
	void start() throws DAException {
		LOG.log(Level.FINE, new StringBuilder("Starting cyclic job: ").append(toString()).toString());
		super.start();
		m_task = new CyclicTask();
		// Every job sharing this timer locks on it too, so schedule and cancel calls from
		// different jobs do not interleave.
		synchronized (m_timer) {
			// With EcoTimer, a period above zero runs the task now and then every period; zero or
			// less runs it once.
			m_timer.schedule(m_task, m_instruction.getPeriod());
		}
	}

	@Override
	void stop() throws DAException {
		synchronized (m_timer) {
			m_timer.cancel(m_task);
			m_task = null;
		}
		super.stop();
		LOG.log(Level.FINE, new StringBuilder("Stopped cyclic job: ").append(toString()).toString());
	}

	@Override
	public String toString() {
		return new StringBuilder().append(m_variable.getName()).append(" / ").append(m_instruction.getPeriod()).append(" [ms] / ")
				.append(super.toString()).toString();
	}

	private final class CyclicTask extends TimerTask {

		@Override
		public void run() {
			if (LOG.isLoggable(Level.FINER)) {
				LOG.log(Level.FINER, new StringBuilder("Running cyclic job: ").append(toString()).toString());
			}

			try {
				final IDANode l_value = new VariableReader().readVariable(m_context, m_variable, m_variable, VariableReader.Strategy.CYCLIC);
				if (!m_context.getFireValueChange()) {
					m_consumer.consumeRefreshValue(l_value);
				}
			} catch (final DAException e) {
				LOG.log(Level.FINE, new StringBuilder("Upload failed: ").append(e).toString());
			}
		}

	}

}
