/*
 * A key and description pair with no setters; StatusMessage.addDescription stores the description
 * under its key.
 */
package de.galrivio.davinci.com.systemstatus;

public class StatusDescription {

	private String m_key;
	private String m_desc;

	/**
	 * Simple data class
	 * 
	 * @param number
	 * @param description
	 */
	public StatusDescription(String number, String description) {
		super();
		m_key = number;
		m_desc = description;
	}

	public String getDescription() {
		return m_desc;
	}

	public String getKey() {
		return m_key;
	}

}
