package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.zero.api.scan.IIPConfigResult;

/** Implementation of IIPConfigResult */
public class IPConfigResult implements IIPConfigResult {
	
	private final int m_errorCode;
	/**
	 * Not final, because setConfigDuration may replace the duration after construction; 0 still
	 * means forever.
	 */
	private int m_configDuration;
	private final String m_customText;
	
	/**
	 * creates IPConfigResult
	 * 
	 * @param errorCode error code (returned by StatusCode field in IPConfig
	 *            telegram)
	 * @param configDuration configuration duration (0 means forever)
	 * @param customText custom text (might be additional information about
	 *            operation)
	 */
	public IPConfigResult(int errorCode, int configDuration, String customText) {
		this.m_errorCode = errorCode;
		this.m_configDuration = configDuration;
		this.m_customText = customText;
	}
	
	/** {@inheritDoc} */
	public int getErrorCode() {
		return m_errorCode;
	}
	
	/** {@inheritDoc} */
	public int getConfigDuration() {
		return m_configDuration;
	}
	
	/** {@inheritDoc} */
	public String getCustomText() {
		return m_customText;
	}
	
	/** {@inheritDoc} */
	public void setConfigDuration(int duration) {
		// The error code and custom text are fixed once built; only the duration can change.
		this.m_configDuration = duration;
	}
}
