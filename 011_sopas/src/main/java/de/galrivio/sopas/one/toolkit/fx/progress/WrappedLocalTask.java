/*
 * Defers submitting a LocalTask to an executor until run() is called, and does nothing if either
 * is null. Equality and hash depend only on the executor and task pair, so two wrappers around the
 * same pair compare equal.
 */
package de.galrivio.sopas.one.toolkit.fx.progress;

public class WrappedLocalTask implements Runnable {
	private final LocalTask<?> m_task;
	private final ILocalTaskExecutor m_localTaskExecutor;
	
	public WrappedLocalTask(final ILocalTaskExecutor localTaskExecutor, final LocalTask<?> task) {
		m_localTaskExecutor = localTaskExecutor;
		m_task = task;
	}

	@Override
	public void run() {
		if (m_localTaskExecutor != null && m_task != null) {
			m_localTaskExecutor.submit(m_task);
		}
	}

	@Override
	public int hashCode() {
		final int l_prime = 31;
		int l_result = 1;
		
		l_result = l_prime * l_result + ((m_localTaskExecutor == null) ? 0 : m_localTaskExecutor.hashCode());
		// Example: an executor hash of 2 and a task hash of 5 give 31*(31+2)+5 = 1028; a null
		// field counts as 0.
		l_result = l_prime * l_result + ((m_task == null) ? 0 : m_task.hashCode());
		
		return l_result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}
		
		final WrappedLocalTask l_other = (WrappedLocalTask) obj;
		if (m_localTaskExecutor == null) {
			if (l_other.m_localTaskExecutor != null) {
				return false;
			}
		} else if (!m_localTaskExecutor.equals(l_other.m_localTaskExecutor)) {
			return false;
		}
		
		if (m_task == null) {
			if (l_other.m_task != null) {
				return false;
			}
		} else if (!m_task.equals(l_other.m_task)) {
			return false;
		}
		
		return true;
	}
}
