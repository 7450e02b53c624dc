package de.galrivio.sopas.scl.internal.refresh;

import de.galrivio.sopas.device.api.DAException;

/**
 * Abstract base class for a refresh job.
 */
abstract class RefreshJob {

	/**
	 * Only this flag is kept here; subclasses call super.start() before their own work and
	 * super.stop() after it.
	 */
	private boolean m_running = false;

	/**
	 * Creates a new refresh job.
	 */
	RefreshJob() {
		super();
	}

	/**
	 * Start the job.
	 * 
	 * @throws DAException
	 */
	void start() throws DAException {
		m_running = true;
	}

	/**
	 * Stop the job.
	 * 
	 * @throws DAException
	 */
	void stop() throws DAException {
		m_running = false;
	}

	/**
	 * @return <code>true</code>, if the job is running, <code>false</code>
	 *         otherwise
	 */
	final boolean isRunning() {
		return m_running;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(isRunning() ? "running" : "not running").toString();
	}

}
