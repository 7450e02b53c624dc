/*
 * Gives each CSB bus command the single code byte that a telegram carries after the bus address.
 * getByte returns the code set for the constant, which need not match its ordinal.
 */
package de.galrivio.sopas.communication.cola;

/**
 * The commands of the CoLa serial bus (CSB): the byte that follows the bus address in every CSB
 * telegram.
 * <p>
 * The command codes below are assumed and must be checked against the bus description before a
 * CSB device is addressed.
 * </p>
 */
enum CSBCommand {
	/** A CoLa payload to or from a node. */
	COLA((byte) 0x01),
	/** Answer of a device to a broadcast. */
	DEVICE_ANSWER((byte) 0x02),
	/** Resets a node to the broadcast address. */
	RESET((byte) 0x03),
	/** Asks every device on the bus for its UDI. */
	HELLO((byte) 0x04),
	/** Asks the devices that were not heard after the first hello. */
	HELLO_FOLLOWUP((byte) 0x05),
	/** Makes the device with the given UDI show itself. */
	FIND_ME((byte) 0x06),
	/** Gives the device with the given UDI a new bus address. */
	SET_ADDRESS((byte) 0x07),
	/** Sets the baud rate of a node. */
	SET_BAUDRATE((byte) 0x08);

	/**
	 * This is the byte that goes on the bus, so changing a constant's value changes what every
	 * telegram for that command sends.
	 */
	private final byte m_byte;

	private CSBCommand(final byte value) {
		m_byte = value;
	}

	/**
	 * @return the code of the command in a telegram
	 */
	byte getByte() {
		return m_byte;
	}
}
