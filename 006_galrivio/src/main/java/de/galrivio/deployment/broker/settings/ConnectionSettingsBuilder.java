/*
 * Parses a connection string into a fresh connection scope built from the entity table below. A
 * prefix before the first slash chooses the parser: IP, USB, COLA2USB, IOLINK or RS232. Without a
 * slash, the string is tried as an IP address first and then as a serial description. A string
 * that cannot be parsed only logs a warning, and the scope is still returned. A main method prints
 * the summaries for sample strings.
 */
package de.galrivio.deployment.broker.settings;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectionSettingsBuilder
{
	private final static Logger LOG = Logger.getLogger(ConnectionSettingsBuilder.class.getName());
	public static final String NAME = "connection";
	
	private static SingleSettingsScope.Entity[] entities = {
			new SingleSettingsScope.Entity("BAUDRATE", "BAUD", "COM-Baudrate", true, "57600"),
			new SingleSettingsScope.Entity("PORTNAME", "SERIALPORT", "COM-Port", true, "COM1"),
			new SingleSettingsScope.Entity("DATABITS", "DATA", "COM-Databits", true, "8"),
			new SingleSettingsScope.Entity("IP_ADDRESS", "IP", "IP-Addr", true, "127.0.0.1"),
			new SingleSettingsScope.Entity("INTERFACE", "VARIANT", "ConnectionMode", true, "TCP"),
			new SingleSettingsScope.Entity("PARITY", "PARITY", "COM-Parity", true, "none"),	
			new SingleSettingsScope.Entity("TCP_PORT", "IPPORT", "IP-Port", true, "2111"),	
			new SingleSettingsScope.Entity("STOPBITS", "STOPBITS", "COM-Stopbits", true, "1"),
			new SingleSettingsScope.Entity("TRANSFERSIZE", "TRANSFERSIZE", "MaxTransSize", false, "1024"),	
			new SingleSettingsScope.Entity("TRANSFERSIZEBYDEVICE", "SIZEBYDEVICE", "TransSizeByDevice", false, "true"),	
			new SingleSettingsScope.Entity("USB_DEVICE_PATH", "USBPATH", "UsbPath", false, "", true)		
	};

	public static SettingsScope createFromString(String connectionString)
	{
		SettingsScope settings = new SingleSettingsScope(NAME, entities);
		ConnectionSettingsAccessor accessor = new ConnectionSettingsAccessor(
				settings);

		String[] list = connectionString.split("/", 2);
		// A prefix is accepted only when a slash follows it, except usb and cola2usb, which may
		// stand alone; for example, RS232/COM3 splits into RS232 and COM3.
		boolean res = list.length == 2 || (list.length == 1 && (list[0].equalsIgnoreCase("usb") || list[0].equalsIgnoreCase("cola2usb")));
		if (res)
		{
			if (list[0].equalsIgnoreCase("ip"))
			{
				res = evalIPSettingString(accessor, list[1]);
			}
			else if (list[0].equalsIgnoreCase("usb"))
			{
				accessor.setType("USB");
			}
			else if (list[0].equalsIgnoreCase("cola2usb"))
			{
				accessor.setType("COLA2USB");
			}
			else if (list[0].equalsIgnoreCase("iolink"))
			{
				// The serial parser sets the type to RS232, so IOLINK has to be written afterwards
				// to replace it.
				res = evalRS232SettingString(accessor, list[1]);
				accessor.setType("IOLINK");
			}
			else if (list[0].equalsIgnoreCase("rs232"))
			{
				res = evalRS232SettingString(accessor, list[1]);
			}
			else
			{
				// An unknown prefix is not removed, and the whole string goes to the serial
				// parser. /dev/tty001 28800 splits into an empty prefix and lands here, so the
				// serial parser sees the full path.
				res = evalRS232SettingString(accessor, connectionString);
			}
		}
		else 
		{
			res = evalIPSettingString(accessor, connectionString) 
					|| evalRS232SettingString(accessor, connectionString);
		}
		if (!res)
		{
			LOG.warning("connection string \"" + connectionString + "\" invalid");
		}
		return settings;
	}

	private static boolean evalIPSettingString(ConnectionSettingsAccessor accessor, String ipaddr)
	{
		Pattern
				p =
						Pattern.compile("\\b((?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?))(:(\\d{1,5}))?.*\\b");
		Matcher m = p.matcher(ipaddr.trim());
		boolean res = m.matches();
		if (res)
		{
			accessor.setIPAddr(m.group(1));
			String port = m.group(3);
			if (port != null)
			{
				accessor.setPort(port);
			}
			else
			{
				// default port
				accessor.setPort("2111");
			}
			accessor.setType("TCP");
		}
		return res;
	}
	
	/**
	 * Splits the string on runs of spaces, semicolons, colons, commas or hyphens and sorts each
	 * token by its form. Values not present in the string keep the defaults below; for example,
	 * tty001;28800;O gives port tty001 at 28800 baud with odd parity, 8 data bits and 1 stop bit.
	 * res becomes true only when a port is found.
	 */
	private static boolean evalRS232SettingString(ConnectionSettingsAccessor accessor, String set)
	{
		boolean res = false;
		set = set.trim();
		String[] list = set.split("[ ;:,-]+");
	
		String parity = "none", stopbits = "1", 
				databits = "8", baudrate = "57600", port = "";

		for (String curr : list)
		{
			String lowerCurr = curr.toLowerCase();
			// The port test uses the lower-cased token, so COM3, ttyS0, pty names and /dev/tty or
			// /dev/pty paths all count as ports.
			if (lowerCurr.matches("(com\\d*)|([pt]ty.*)|(/dev/[pt]ty.*)"))
			{
				res = true;
				port = curr;
			}
			else if (curr.matches("300|1200|2400|4800|9600|14400|19200|28800|38400|57600|115200|230400|250000|460800|500000|921600"))
			{
				baudrate = curr;
			}
			else if (lowerCurr.matches("n|none|no"))
			{
				parity = "none";
			}
			else if (lowerCurr.matches("e|even"))
			{
				parity = "even";
			}
			else if (lowerCurr.matches("o|odd"))
			{
				parity = "odd";
			}
			else if (curr.matches("5|6|7|8"))
			{
				databits = curr;
			}
			else if (curr.matches("1|2"))
			{
				stopbits = curr;
			}
			else
			{
				// An unknown token is taken as the port only if no port has been found yet and it
				// looks like a name or path; lpt:500000 therefore yields port lpt at 500000 baud.
				// Any other unknown token sets res back to false.
				LOG.warning("Connection string element: " + curr
						+ " unknown...");
				if (!res && curr.matches("(/?[a-zA-Z]\\w*)+"))
				{
					LOG.info("try to take this as serial port");
					res = true;
					port = curr;
				}
				else
				{
					res = false;
				}
			}
		}
		// The settings are written only when parsing succeeds, so a failed parse leaves this
		// method's target values untouched.
		if (res)
		{
			accessor.setType("RS232");
			accessor.setCOMPort(port);
			accessor.setBaudRate(baudrate);
			accessor.setDatabits(databits);
			accessor.setStopbits(stopbits);
			accessor.setParity(parity);
		}
		
		return res;
	}
	
	/**
	 * Prints the summary for a set of sample strings covering prefixed, unprefixed, serial, IP and
	 * USB forms.
	 */
	public static void main(String[] args) {
		print(createFromString("RS232/COM1,28800,8,E,1"));
		print(createFromString("RS232/COM3"));
		print(createFromString("IOLINK/COM3"));
		print(createFromString("IP/192.168.0.1:8080"));
		print(createFromString("192.168.0.1:2112"));
		print(createFromString("127.0.0.1"));
		print(createFromString("COM1:28800:E"));
		print(createFromString("/dev/tty001 28800"));
		print(createFromString("/devuser/tty001 28800"));
		print(createFromString("tty001;28800;O"));
		print(createFromString("USB"));
		print(createFromString("lpt:500000"));
	}

	private static void print(SettingsScope settings)
	{
		System.out.println(new ConnectionSettingsAccessor(settings).toString());
	}
}
