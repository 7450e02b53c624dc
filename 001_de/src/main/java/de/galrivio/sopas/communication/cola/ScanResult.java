/*
 * Pairs a ConnectInfo with an integer scan outcome code for IScanResult, and defines text output,
 * equality and hashing over both values.
 */
package de.galrivio.sopas.communication.cola;

final class ScanResult implements IScanResult {
	final private ConnectInfo m_connectInfo;
	final private int m_result;
	
	ScanResult(ConnectInfo connectInfo, int result) {
		super();
		m_connectInfo = connectInfo;
		m_result = result;
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IScanResult#getResult()
	 */
	@Override
	public int getResult() {
		return m_result;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IScanResult#getConnectInfo()
	 */
	@Override
	public ConnectInfo getConnectInfo() {
		return m_connectInfo;
	}
	
	@Override
	public String toString() {
		final StringBuffer l_ret = new StringBuffer();
		// Codes 0 to 4 read as success, no device, error, excluded and skipped. Any other code
		// adds no word, leaving only the space and the ConnectInfo.
		switch (m_result) {
		case 2: {
			l_ret.append("error");
			break;
		}
		case 0: {
			l_ret.append("success");
			break;
		}
		case 3: {
			l_ret.append("excluded");
			break;
		}
		case 1: {
			l_ret.append("no device");
			break;
		}
		case 4: {
			l_ret.append("skipped");
			break;
		}
		}
		l_ret.append(" ");
		l_ret.append(m_connectInfo);
		return l_ret.toString();
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof ScanResult)) {
			return false;
		} 
		ScanResult l_anotherScanResult = (ScanResult) obj;
		if (l_anotherScanResult.m_result == m_result && 
			l_anotherScanResult.m_connectInfo.equals(m_connectInfo)) {
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Uses both fields that equals compares, so equal results hash alike. For example, code 2
		// adds 2 to 27 times the ConnectInfo hash.
		return 27 * m_connectInfo.hashCode() +  m_result;
	}
}
