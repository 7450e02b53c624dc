/*
 * Holds the property keys, default values, allowed baud rates, status codes and two-byte boolean
 * encodings for a serial link configuration. The static initializer builds DEFAULT_CONFIG once,
 * mapping each of the twelve property keys to a string default, then freezes it. The scan and
 * activation key groups each carry their own baud rate, data bits, parity and stop bits, so the
 * two phases can be configured apart.
 */
package de.galrivio.seriallink;

import de.galrivio.sopas.utils.ByteBuffer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application wide constants
 */
public final class Constants {

	// static class
    private Constants() {}

	
	/*
	 * Constants for properties
	 */

	public static final String KEY_ENABLED = "ENABLED";
	public static final String KEY_SELECTED_PORTS = "KEY_SELECTED_PORTS";

	public static final String KEY_SCAN_BAUDRATE = "KEY_SCAN_BAUDRATE";
	public static final String KEY_SCAN_DATABITS = "KEY_SCAN_DATABITS";
	public static final String KEY_SCAN_PARITY = "KEY_SCAN_PARITY";
	public static final String KEY_SCAN_STOPBITS = "KEY_SCAN_STOPBITS";

	public static final String KEY_ACTIVATION_ENABLED = "KEY_ACTIVATION_ENABLED";
	public static final String KEY_ACTIVATION_TIMEOUT = "KEY_ACTIVATION_TIMEOUT";
	public static final String KEY_ACTIVATION_BAUDRATE = "KEY_ACTIVATION_BAUDRATE";
	public static final String KEY_ACTIVATION_DATABITS = "KEY_ACTIVATION_DATABITS";
	public static final String KEY_ACTIVATION_PARITY = "KEY_ACTIVATION_PARITY";
	public static final String KEY_ACTIVATION_STOPBITS = "KEY_ACTIVATION_STOPBITS";

	public static final Map<String, String> DEFAULT_CONFIG;
	static {
		Map<String, String> l_tmp = new HashMap<String, String>();

		l_tmp.put(KEY_ENABLED, "true");
		// ALL_PORTS is declared further down, but as a compile-time constant string it is inlined,
		// so it is already set when this initializer runs.
		l_tmp.put(KEY_SELECTED_PORTS, Constants.ALL_PORTS);
		l_tmp.put(KEY_SCAN_BAUDRATE, "19200");
		l_tmp.put(KEY_SCAN_DATABITS, "8");
		l_tmp.put(KEY_SCAN_PARITY, "NONE");
		l_tmp.put(KEY_SCAN_STOPBITS, "1");

		l_tmp.put(KEY_ACTIVATION_ENABLED, "false");
		l_tmp.put(KEY_ACTIVATION_TIMEOUT, "30000");
		l_tmp.put(KEY_ACTIVATION_BAUDRATE, "19200");
		l_tmp.put(KEY_ACTIVATION_DATABITS, "8");
		l_tmp.put(KEY_ACTIVATION_PARITY, "NONE");
		l_tmp.put(KEY_ACTIVATION_STOPBITS, "1");

		// Callers get a read-only view, so put or remove on DEFAULT_CONFIG throws
		// UnsupportedOperationException.
		DEFAULT_CONFIG = Collections.unmodifiableMap(l_tmp);
	}

	/* Available baudrates*/
	public static final List<String> BAUDRATES = Arrays.asList("1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200");

	/*
	 * Port selection
	 */
	public static final String ALL_PORTS = "ALL_PORTS";

	/*
	 * Serial link status codes
	 */
	public static final int SERIAL_LINK_STATUS_OK = 0;
	public static final int SERIAL_LINK_STATUS_NOT_ALLOWED = 1;
	public static final int SERIAL_LINK_STATUS_NOT_ACCEPTED = 2;

	/**
	 * These reuse the values 0 and 1 of the status codes above, so a raw number only has meaning
	 * once the caller knows which set it belongs to.
	 */
	public static final int SERIAL_LINK_STATUS_OFF = 0;
	public static final int SERIAL_LINK_STATUS_ON = 1;

	/**
	 * The bounds are inclusive, giving 128 user-defined codes, 0x80 (128) through 0xff (255).
	 */
	public static final int SERIAL_LINK_STATUS_USERDEFINED_MIN = 0x80;
	public static final int SERIAL_LINK_STATUS_USERDEFINED_MAX = 0xff;
	
	/*
	 * Serial link boolean values ("01" / "00")
	 */
	public static final ByteBuffer SERIAL_LINK_TRUE = new ByteBuffer().append(new byte[] { 0x30, 0x31 });
	public static final ByteBuffer SERIAL_LINK_FALSE = new ByteBuffer().append(new byte[] { 0x30, 0x30 });

	
}
