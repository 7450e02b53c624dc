package de.galrivio.hiperface.usbbox.connection.telegrams;

import de.galrivio.hiperface.usbbox.common.UsbUtils;

/**
 * <p>
 * A response which was sent by the USB-Box to the host computer.
 * </p>
 * 
 * 
 */
public class Response extends Telegram {

	private final boolean m_hadEcho;

	public Response(byte[] data, boolean hadEcho) {
		super(data);
		this.m_hadEcho = hadEcho;
	}

	public Response(byte[] data, int srcPos, int length, boolean hadEcho) {
		super(data, srcPos, length);
		this.m_hadEcho = hadEcho;
	}

	public boolean hadEcho() {
		return this.m_hadEcho;
	}

	/**
	 * @return True only if the error bit is supported and set.
	 * 
	 * @see Command#supportsErrorBit()
	 */
	public boolean isErrorBitSet() {
		final byte commandByte = getData()[1];
		return (commandByte & 0x80) != 0 && (commandByte & 0x100) != 0;
	}

	/**
	 * <p>
	 * This method can be used to retrieve the status code.
	 * </p>
	 * 
	 * @param cmd
	 *            The command whose status code shall be returned.
	 * @return The command status code.
	 */
	public int getStatusCodeFor(final Command cmd) {
		if (!isStatusResponseFor(cmd)) {
			throw new UnsupportedOperationException("Only response for command 50h provides a status code.");
		}
		// The status is read as unsigned, ranging from 0 to 255.
		return getUByteAt(2);
	}

	public int getUByteAt(int index) {
		// This reads unsigned, so byte FF gives 255 instead of -1.
		return getData()[index] & 0xFF;
	}

	@Override
	public byte[] getData() {
		return super.getData();
	}

	@Override
	public byte[] getSlice(int offset, int length) {
		return super.getSlice(offset, length);
	}

	/**
	 * Compares the last byte against the checksum of all preceding bytes.
	 */
	public boolean isChecksumValid() {
		// The response must hold at least one byte, otherwise index -1 throws. Only the bytes
		// before the checksum are XORed.
		final byte receivedChecksum = getData()[getSize() - 1];
		final byte calculatedChecksum = UsbUtils.calculateChecksum(getData(), 0, getSize() - 1);
		return (receivedChecksum == calculatedChecksum);
	}

	public boolean isStatusResponseFor(final Command command) {
		byte commandEcho = getData()[1];
		if (command.supportsErrorBit()) {
			// The error bit is cleared only when the command leaves bit 7 free, which matches
			// Command.isSameCommand.
			commandEcho &= 0x7f;
		}
		return commandEcho == 0x50;
	}
}
