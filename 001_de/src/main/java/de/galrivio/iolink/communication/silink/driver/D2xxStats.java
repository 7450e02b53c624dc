package de.galrivio.iolink.communication.silink.driver;

/**
 * Transaction statistics of the D2xx driver. It keeps track of the number of
 * transactions and of the bytes sent and received in total.
 */
public class D2xxStats {
	
	/**
	 * Total number of bytes written to the D2xx driver.
	 */
	private long m_bytesWritten;
	
	/**
	 * Total number of bytes read from the D2xx driver.
	 */
	private long m_bytesRead;

	/**
	 * Number of transactions.
	 */
	private int m_transactions;	

	/**
	 * True if statistics are enabled.
	 */
	private boolean m_enabled;
	
	/**
	 * Add statistic information of one transaction.
	 * 
	 * @param bytesWritten Nr. of bytes written during the transaction
	 * @param bytesRead Nr. of bytes read during the transaction
	 */
	synchronized void addTransaction(long bytesWritten, long bytesRead) {
		// Calls made while disabled are dropped.
		if (m_enabled) {
			m_bytesWritten += bytesWritten;
			m_bytesRead += bytesRead;
			m_transactions += 1;
		}
	}
	
	/**
	 * Checks if are statistics enabled.
	 *
	 * @return true if statistics are enabled
	 */
	public synchronized boolean isEnabled() {
		return m_enabled;
	}

	/**
	 * Enable or disable this statistics class.
	 *
	 * @param enabled True to enable the statistics class, false to disable it.
	 */
	public synchronized void setEnabled(boolean enabled) {
		// Disabling keeps the collected totals, and enabling again continues from them.
		m_enabled = enabled;
	}
	
	/**
	 * Reset all statistic information.
	 */
	public synchronized void reset() {
		// Leaves the enabled flag unchanged.
		m_bytesWritten = 0;
		m_bytesRead = 0;
		m_transactions = 0;
	}
	
	/**
	 * Text representation of this statistics class.
	 * 
	 * @return text representation of this statistics class.
	 */
	@Override
	public synchronized String toString() {
		return String.format("%d transactions (%d bytes written, %d bytes read)",
				m_transactions, m_bytesWritten, m_bytesRead);
	}
}
