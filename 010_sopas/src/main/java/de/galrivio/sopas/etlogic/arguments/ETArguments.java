package de.galrivio.sopas.etlogic.arguments;

import de.galrivio.sopas.etlogic.tci.InvocationInterface;

/** Command line argument list.<br>
 * 
 */
public final class ETArguments {
	/** The file name to open.<br>
	 * Empty means no file given.
	 */
	private final String m_filename;
	/** The USB connection string.<br>
	 * null means unset.
	 */
	private final String m_usbConnection;
	
	/** The interface description to use, when started as TCI.<br>
	 * null means not called as TCI.
	 */
	private final InvocationInterface m_invocationInterface;
	
	/** true if started from the workbench.
	 */
	private final Boolean m_isDevEdition;
	
	/**
	 * This constructor is package-private, so instances come from classes in this package such as
	 * ArgumentsParser.
	 */
	ETArguments(String filename, String usbConnection, InvocationInterface iif, Boolean isDevEdition) {
		m_filename = filename;
		m_usbConnection = usbConnection;
		m_invocationInterface = iif;
		m_isDevEdition = isDevEdition;
	}


	public String getFilename() {
		return m_filename;
	}

	public String getUsbConnection() {
		return m_usbConnection;
	}

	public InvocationInterface getInvocationInterface() {
		return m_invocationInterface;
	}

	/**
	 * This is boxed, but ArgumentsParser always passes true or false.
	 */
	public Boolean isDevEdition() {
		return m_isDevEdition;
	}
}
