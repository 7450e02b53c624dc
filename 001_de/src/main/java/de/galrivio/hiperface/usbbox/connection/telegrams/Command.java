package de.galrivio.hiperface.usbbox.connection.telegrams;

import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.hiperface.usbbox.common.UsbUtils;
import de.galrivio.sopas.serializer.trafo.PackedAccess;

/**
 * <p>
 * A command sent to the USB Box from the host computer.
 * 
 */
public class Command extends Telegram {

	/**
	 * Every command built by init(int) and the internal helpers starts with this byte, followed by
	 * the command byte at index 1.
	 */
	private final static byte BROADCAST_ADDRESS = (byte) 0xFF;

	/**
	 * Layout is FF 50 plus checksum. isReadStatusCommand and Response.isStatusResponseFor compare
	 * against this 0x50, which is 80 decimal.
	 */
	public final static Command READ_ERROR = init(0x50);

	public final static Command READ_SERIAL_VERSION = init(0x56);

	public final static Command READ_ZPW_ELECTRICAL_MECHANICAL = init(0x9C);

	public final static Command READ_ICLY = init(0x92).append(0x21);

	/**
	 * Example layout: FF 42 followed by the checksum FF ^ 42 = BD, so getSize() returns 3.
	 */
	public final static Command READ_POS = init(0x42);

	public final static Command SET_ZERO = init(0x99).append(0x69);

	public final static Command ENCODER_RESET = init(0x53);

	public final static Command SET_FACTORY_SETTINGS = init(0x6F).append(0x69);

	public final static Command READ_CW_CCW = init(0x5C);

	/**
	 * <p>
	 * Initializes a command from the given data; checksum will be created automatically.
	 * <p>
	 * 
	 * @param data
	 *            The source data to create the command from.
	 * @return The created command.
	 */
	public static Command init(byte[] data) {
		// No address byte is added here, so data[0] must already be the address and data[1] the
		// command byte.
		return new Command().append(data);
	}

	/**
	 * <p>
	 * Initializes a command from an integer. This method will automatically set the broadcast address.
	 * </p>
	 * 
	 * @param command
	 *            id of the command (value between 0 and 255).
	 * @return The created command.
	 */
	public static Command init(int command) {
		return new Command().append(BROADCAST_ADDRESS).append(command);
	}

	/**
	 * <p>
	 * Initialize a command for switching to the internal mode.
	 * </p>
	 * 
	 * @param baudRate
	 *            The new baud rate to be used when switching to the internal mode.
	 * @return The created command.
	 */
	public static Command initEnterInternal(final UsbBaudRate baudRate) {
		byte serialMode;
		switch (baudRate) {
			case _9600:
				serialMode = (byte) 0xE4;
				break;
			case _115200:
				serialMode = (byte) 0xE8;
				break;
			default:
				// NONE also ends up here, giving the message "Activation not supported for -1
				// Baud".
				throw new IllegalArgumentException("Activation not supported for " + baudRate.getBaudRate() + " Baud");
		}
		return initInternalWrite(0x00).append(serialMode).append(0x69);
	}

	/**
	 * Creates the command for reading internal data from the sensor.
	 * 
	 * @param iirc
	 *            The internal command.
	 * @param offset
	 *            The offset of the value.
	 * @param length
	 *            The number of bytes of which to read the data.
	 * @return The created command.
	 */
	public static Command initReadInternalData(final int iirc, final int offset, final int length) {
		// Each int is cut to its lowest byte, giving FF 40 10 iirc offset length 69 plus checksum.
		return initInternalRead(0x10).append(iirc).append(offset).append(length).append(0x69);
	}

	/**
	 * Creates the command for writing internal data to the sensor.
	 * 
	 * @param iirc
	 *            The internal command.
	 * @param offset
	 *            The offset of the data.
	 * @param data
	 *            The data to write.
	 * @return The created command.
	 */
	public static Command initWriteInternalData(final int iirc, final int offset, final byte[] data) {
		// The length is sent as one byte, so a data array of 256 bytes would announce 0x00. The
		// payload comes after the 0x69 byte.
		return initInternalWrite(0x10).append(iirc).append(offset).append(data.length).append(0x69).append(data);
	}

	/**
	 * <p>
	 * Initializes a command for writing the electrical zero pulse width to the encoder.
	 * </p>
	 * 
	 * @param value
	 *            The new electrical zero pulse width; only the lowest byte is sent.
	 * @return The created command.
	 */
	public static Command initWriteElectricalZeroPulseWidth(final int value) {
		// Masking keeps only bits 0 to 7, e.g. 0x1FF is sent as FF.
		return init(0x98).append(value & 0xFF).append(0x69);
	}

	/**
	 * <p>
	 * Initializes a command for writing the mechanical zero pulse width to the encoder.
	 * </p>
	 * 
	 * @param zeroPulseWidth
	 *            The new mechanical zero pulse width, sent as 16 bit value.
	 * @return The created command.
	 */
	public static Command initWriteMechanicalZeroPulseWidth(final int zeroPulseWidth) {
		// The two bytes produced by PackedAccess are appended as they are, after the 0x9B command
		// byte.
		final PackedAccess data = PackedAccess.init(new byte[2], false).setValue(0, 16, zeroPulseWidth, false);
		return init(0x9B).append(data.getBuffer()).append(0x69);
	}

	/**
	 * <p>
	 * Initializes a command for writing a position to the encoder.
	 * </p>
	 * 
	 * @param position
	 *            The new position, sent as 32 bit value.
	 * @param code0
	 *            The byte appended after the position.
	 * @return The created command.
	 */
	public static Command initWritePosition(final long position, final byte code0) {
		// Unlike most writers here, this one ends with code0 instead of 0x69.
		final PackedAccess data = PackedAccess.init(new byte[4], false).setValue(0, 32, position, false);
		return init(0x43).append(data.getBuffer()).append(code0);
	}

	/**
	 * <p>
	 * Initializes a command for writing the electrical interface to the encoder.
	 * </p>
	 * 
	 * @param mode
	 *            The new electrical interface.
	 * @return The created command.
	 */
	public static Command initWriteElectricalInterface(final byte mode) {
		return init(0x97).append(mode).append(0x69);
	}

	/**
	 * <p>
	 * Initializes a command for setting the counting direction (cw/ccw) of the encoder.
	 * </p>
	 * 
	 * @param mode
	 *            The new counting direction.
	 * @return The created command.
	 */
	public static Command initSetCwCCw(final byte mode) {
		// This command ends with 0x55 instead of the 0x69 used by the other writers.
		return init(0x5D).append(mode).append(0x55);
	}

	/**
	 * <p>
	 * Initializes a command for writing the resolution to the encoder.
	 * </p>
	 * 
	 * @param resolution
	 *            The new resolution, sent as 24 bit value.
	 * @return The created command.
	 */
	public static Command initWriteResolution(final int resolution) {
		final PackedAccess data = PackedAccess.init(new byte[3], false).setValue(0, 24, resolution, false);
		return init(0x96).append(data.getBuffer()).append(0x69);
	}

	/**
	 * <p>
	 * Initializes a command for doing the factory reset of the encoder.
	 * </p>
	 * 
	 * @param optionByte
	 *            The option byte of the factory reset.
	 * @return The created command.
	 */
	public static Command initDoFactoryReset(final byte optionByte) {
		// The option byte is sent as the last of four data bytes.
		final byte[] data = new byte[4];
		data[3] = optionByte;

		return init(0xE1).append(0x01).append(0x0A).append(0x69).append(data);
	}

	/**
	 * <p>
	 * Initializes a command for reading certain scaling parameters from the encoder.
	 * </p>
	 * 
	 * @param option
	 *            Selects which scaling parameters to be read.
	 * 
	 * @return The created command.
	 */
	public static Command initReadScalingParameters(final byte option) {
		return init(0xE0).append(0x01).append(option).append(0x69);
	}

	/**
	 * <p>
	 * Initializes a command for writing certain scaling parameters to the encoder.
	 * </p>
	 * 
	 * @param option
	 *            Selects which scaling parameters to be written.
	 * @param data
	 *            The selected parameter value.
	 * 
	 * @return The created command.
	 */
	public static Command initWriteScalingParameters(final byte option, final byte[] data) {
		return init(0xE1).append(0x01).append(option).append(0x69).append(data);
	}

	private static Command initInternalRead(int iirc) {
		// Internal reads use command byte 0x40 and internal writes use 0x41.
		// Telegram.isInternalCommand recognises exactly these two values.
		return new Command().append(BROADCAST_ADDRESS).append(0x40).append(iirc);
	}

	private static Command initInternalWrite(int iirc) {
		return new Command().append(BROADCAST_ADDRESS).append(0x41).append(iirc);
	}

	private static byte asByte(int value) {
		return (byte) (value & 0xff);
	}

	/**
	 * Updates the checksum in the last byte.
	 */
	private void updateChecksum() {
		// The checksum is stored one byte past the logical size, then the size is restored. Every
		// append therefore keeps it current without counting it, and getSize() adds it back.
		final int size = super.getSize();
		// This may grow the buffer, so the write below cannot fall outside the array.
		setSize(size + 1);
		getData()[size] = UsbUtils.calculateChecksum(getData(), 0, size);
		setSize(size);
	}

	private Command append(int i) {
		append(asByte(i));
		return this;
	}

	private Command append(byte b) {
		final int size = super.getSize();
		setSize(size + 1);
		getData()[size] = b;
		this.updateChecksum();
		return this;
	}

	private Command append(byte[] data, int pos, int length) {
		final int size = super.getSize();
		// setSize has to run before the copy, because it is what makes the buffer large enough.
		setSize(size + length);
		System.arraycopy(data, pos, getData(), size, length);
		this.updateChecksum();
		return this;
	}

	private Command append(byte[] data) {
		append(data, 0, data.length);
		return this;
	}

	/**
	 * <p>
	 * Checks whether the error bit can be set together with this command.
	 * </p>
	 * 
	 * @return True, if an error bit can be set or false otherwise.
	 */
	public boolean supportsErrorBit() {
		// A command byte with bit 7 clear leaves that bit free for the box to flag an error. For
		// example, 0x9C never allows it, while 0x42 does.
		return (getData()[1] & 0x80) == 0;
	}

	/**
	 * Includes the trailing checksum byte.
	 */
	@Override
	public int getSize() {
		// The +1 is the checksum byte kept past the logical size. Telegram.toString and getSlice
		// call this override, so they include it.
		return super.getSize() + 1;
	}

	@Override
	public byte[] getData() {
		// The array can be longer than getSize(), and only the first getSize() bytes belong to the
		// telegram.
		return super.getData();
	}

	public boolean isReadStatusCommand() {
		return (getCommand() == 80);
	}

	public boolean isSameCommand(Response response) {
		if (!this.supportsErrorBit()) {
			// Without error-bit support, bit 7 is part of the command, so the bytes must match
			// exactly.
			return getData()[1] == response.getData()[1];
		} else {
			// The error bit is stripped from the echo before comparing. Internal commands share
			// 0x40 or 0x41, so they are told apart by the sub-command at index 2.
			if (getData()[1] == (response.getData()[1] & 0x7F)) {
				if (isInternalCommand()) {
					return (getInternalCommand() == response.getInternalCommand());
				} else {
					return true;
				}
			} else
				return false;
		}
	}
}
