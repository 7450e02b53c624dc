/*
 * Wraps a settings scope with typed getters and setters for serial, USB and TCP connection keys,
 * and writes through to the scope it was given. toString builds a short summary whose form depends
 * on the interface type. TCP gives the address and port, USB gives just "USB", and other types
 * give the type and port followed by the line parameters, which are left out for IOLINK.
 */
package de.galrivio.davinci.com.settings;

import de.galrivio.davinci.core.settings.SettingsScope;

public class ConnectionSettingsAccessor {
	private SettingsScope _settings;
	
	public static ConnectionSettingsAccessor with(SettingsScope settings) {
		return new ConnectionSettingsAccessor(settings);
	}
	
	public ConnectionSettingsAccessor(SettingsScope settings) {
		this._settings = settings;		
	}

	protected String get(String name) {
		return this._settings.get(name);
	}
	
	protected void set(String name, String value) {
		this._settings.set(name, value);
	}

	public String getBaudRate() { return get("BAUDRATE"); }
	public void setBaudRate(String rate) { set("BAUDRATE",rate); }

	public String getCOMPort() { return get("PORTNAME"); }
	public void setCOMPort(String port) { set("PORTNAME", port); }

	public String getDatabits() { return get("DATABITS"); }
	public void setDatabits(String databits) { set("DATABITS",databits); }

	public String getIPAddr() { return get("IP_ADDRESS"); }
	public void setIPAddr(String addr) { set("IP_ADDRESS",addr); }

	public String getType() { return get("INTERFACE"); }
	public void setType(String modi) { set("INTERFACE", modi); }

	public String getParity() { return get("PARITY"); }
	public void setParity(String parity) { set("PARITY",parity); }

	public String getPort() { return get("TCP_PORT"); }
	public void setPort(String port) { set("TCP_PORT", port); }

	public String getStopbits() { return get("STOPBITS"); }
	public void setStopbits(String stopbits) { 
		// Dots are stripped, so "1.5" is stored as "15".
		String digits = stopbits.replaceAll("\\.", "");
		set("STOPBITS",digits); 
	}

	public String toString() {
		// For example, RS232 on COM3 at 9600 baud with 8 data bits, even parity and one stop bit
		// gives "RS232/COM3 9600 8 E 1".
		return isTCPIP() ? ("IP/" + getIPAddr() + ":" + getPort()) :
			getType().equals("USB") ? "USB" :
			getType()+"/"+getCOMPort() +
					(getType().equals("IOLINK") ? "" :  " "+ getBaudRate() + " " + getDatabits() + " " + getShortParity() + " " + getStopbits());
	}

	public String getShortParity() {
		String parity = getParity();
		// Any value other than "none" or "even" yields "O".
		return parity.equals("none") ? "N" : parity.equals("even") ? "E" : "O";
	}

	public boolean isUSB() {
		String type = getType();
		return type.equalsIgnoreCase("USB");
	}
	
	public boolean isTCPIP() {
		String type = getType();
		// Accepts "TCP" or "TCP/IP" in any case; the builder itself stores "TCP".
		if ( !type.equalsIgnoreCase("TCP")
			&& !type.equalsIgnoreCase("TCP/IP")) 
			return false;
		
		return true;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException if the stored value is not a decimal integer.
	 */
	public int getTransferSize() { return Integer.parseInt(get("TRANSFERSIZE")); }
	
	public void setTransferSize(String value) { set("TRANSFERSIZE",value); }


}
