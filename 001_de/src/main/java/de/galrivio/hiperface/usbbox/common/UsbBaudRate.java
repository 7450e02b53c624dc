package de.galrivio.hiperface.usbbox.common;

/**
 * <p>
 * The baud rates supported by the USB Box. Note that the USB-Box does not support arbitrary baud rates but only a fixed number of
 * them.
 * </p>
 * 
 */
public enum UsbBaudRate {
	
	NONE(-1),
	
	_9600(9600),

	_115200(115200);

	private final int m_baudRate;

	private UsbBaudRate(int baudRate) {
	    m_baudRate = baudRate;
    }
	
	public int getBaudRate() {
		return m_baudRate;
	}

	/**
	 * Rates other than 9600 and 115200 map to NONE rather than throwing, so callers must check for
	 * NONE themselves.
	 */
	public static UsbBaudRate fromBaudRate(int baudRate) {
		switch (baudRate) {
			case 9600:
				return _9600;
			case 115200:
				return _115200;
			default:
				return NONE;
		}
	}

	/**
	 * @return The baud rate as text, e.g. "9600", or "None".
	 */
	public String asString() {
		// This depends on the constant names: "_115200" loses its leading underscore and becomes
		// "115200". Renaming a constant changes this text.
		if (this.name().equalsIgnoreCase("none")) {
			return "None";
		} else {
			return this.name().substring(1);
		}
    }
}
