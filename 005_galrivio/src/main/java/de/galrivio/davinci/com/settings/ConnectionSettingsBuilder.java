/*
 * Turns a connection string into a "connection" settings scope that starts from the entity
 * defaults below. A prefix before "/" picks the parser: "ip" for address and port, "usb" for USB
 * (with or without a slash), and "iolink" or "rs232" for serial tokens. Any other prefixed string
 * goes whole to the serial parser. Strings without "/" are tried as an IP address first and as
 * serial settings second. If nothing parses, the scope is still returned, but it is logged and
 * marked invalid.
 */
package de.galrivio.davinci.com.settings;

import de.galrivio.davinci.core.settings.SettingsScope;
import de.galrivio.davinci.core.settings.SingleSettingsScope;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectionSettingsBuilder {
	private static final Logger LOG = Logger.getLogger(ConnectionSettingsBuilder.class.getName());

	public final static String NAME = "connection"; 
	
	
	/* **************************************************************************
	 * entities for communication
	 *  */
	private static SingleSettingsScope.Entity[] entities = {
		new SingleSettingsScope.Entity("BAUDRATE", "BAUD", "COM-Baudrate", true, "57600"),
		new SingleSettingsScope.Entity("PORTNAME", "SERIALPORT", "COM-Port", true, "COM1"),
		new SingleSettingsScope.Entity("DATABITS", "DATA", "COM-Databits", true, "8"),
		new SingleSettingsScope.Entity("IP_ADDRESS", "IP", "IP-Addr", true, "127.0.0.1" ),
		new SingleSettingsScope.Entity("INTERFACE", "VARIANT", "ConnectionMode", true, "TCP" ),
		new SingleSettingsScope.Entity("PARITY", "PARITY", "COM-Parity", true, "none"),
		new SingleSettingsScope.Entity("TCP_PORT", "IPPORT", "IP-Port", true, "2111" ),
		new SingleSettingsScope.Entity("STOPBITS", "STOPBITS", "COM-Stopbits", true, "1" ),

		new SingleSettingsScope.Entity("TRANSFERSIZE", "TRANSFERSIZE", "MaxTransSize", false, "1024")
	};
	
	
	public static SettingsScope createFromString(String connectionString) {
		
		SingleSettingsScope settings = new SingleSettingsScope(NAME, entities);
		
		ConnectionSettingsAccessor accessor = new ConnectionSettingsAccessor(settings);
		
		// Limit 2 keeps any further "/" in the remainder, so paths after a prefix stay whole.
		String [] list = connectionString.split("/", 2);

		//look for IP/ prefix
		boolean res = list.length==2 || ( list.length == 1 && list[0].equalsIgnoreCase("usb") );
		
		if ( res ) {
	
			if ( list[0].equalsIgnoreCase("ip") ) {
				res = evalIPSettingString(accessor, list[1]);
				
			} else if ( list[0].equalsIgnoreCase("usb") ) {
				accessor.setType("USB");
				
			} else if ( list[0].equalsIgnoreCase("iolink") ) {
				res = evalRS232SettingString(accessor, list[1]);
				// The type is set after parsing, which replaces the "RS232" that the serial parser
				// writes.
				accessor.setType("IOLINK");

			} else if ( list[0].equalsIgnoreCase("rs232") ) {
				res = evalRS232SettingString(accessor, list[1]);
				
			} else {
				// Reached by strings such as "/dev/ttyS0 9600", whose first segment is empty; the
				// whole string is parsed, giving port "/dev/ttyS0" at 9600 baud.
				res = evalRS232SettingString(accessor, connectionString);
			}
	
		} else {
			
			// look for a set of name values to find ip or serial port 
			res = evalIPSettingString(accessor,connectionString) || evalRS232SettingString(accessor,connectionString);
		}

		if ( !res ) {
			LOG.warning("connection string \"" + connectionString + "\" invalid");
			settings.setInvalid();
		}
		
		return settings;
	}
	
	private static boolean evalIPSettingString(ConnectionSettingsAccessor accessor, String ipaddr) {
		
		Pattern p = Pattern.compile(
				"\\b((?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?))(:(\\d{1,5}))?.*\\b"
		);
		
		Matcher m = p.matcher(ipaddr.trim());
		boolean res = m.matches();
		
		if ( res ) {
			
			accessor.setIPAddr(m.group(1));
			String port = m.group(3);
			if ( port != null ) {
				accessor.setPort(port);
			} else
				accessor.setPort("2111");
			
			accessor.setType("TCP");

		}
		return res;
	}
	
	
	private static boolean evalRS232SettingString(ConnectionSettingsAccessor accessor, String set) {
		
		boolean res = false;
		
		set = set.trim();
		// Tokens may be separated by spaces, semicolons, colons, commas or hyphens, so
		// "COM3:9600-8-E-1" yields five tokens.
		String[] list = set.split("[ ;:,-]+");
		
		String parity = "none";
		String stopbits = "1";
		String databits = "8";
		String baudrate = "57600";
		String port = "";
		
		for ( String curr : list ) {
			String lowerCurr = curr.toLowerCase();
			// Accepts "com" with optional digits, pty/tty names, and /dev/pty or /dev/tty paths,
			// in any case.
			if ( lowerCurr.matches("(com\\d*)|([pt]ty.*)|(/dev/[pt]ty.*)")) {
				res = true;
				port = curr;
				
			} else if ( curr.matches("300|1200|2400|4800|9600|14400|19200|28800|38400|57600|115200|230400|250000|460800|500000|921600") ) {
				baudrate = curr;
				
			} else if ( lowerCurr.matches("n|none|no") ) {
				parity = "none";
				
			} else if ( lowerCurr.matches("e|even") ) {
				parity = "even";
				
			} else if ( lowerCurr.matches("o|odd") ) {
				parity = "odd";
				
			} else if ( curr.matches("5|6|7|8") ) {
				databits = curr;
				
			} else if ( curr.matches("1|2") ) {
				stopbits = curr;

			} else {
				LOG.warning("Connection string element: "+ curr+" unknown...");
				
				// The first unknown word-like token becomes the port if none has been found yet.
				// Any other unknown token sets the result to false, though a later recognised port
				// token sets it back to true.
				if ( !res && curr.matches("(/?[a-zA-Z]\\w*)+") ) {
					LOG.info("try to take this as serial port");
					res = true;
					port = curr;
				} else
					res = false;
			}
		}
		
		// Line parameters are written only on success, and any value not given falls back to
		// 57600, 8 data bits, no parity and 1 stop bit.
		if ( res ) {
			accessor.setType("RS232");
			accessor.setCOMPort(port);
			accessor.setBaudRate(baudrate);
			accessor.setDatabits(databits);
			accessor.setStopbits(stopbits);
			accessor.setParity(parity);

		}
		return res;
	}
}
