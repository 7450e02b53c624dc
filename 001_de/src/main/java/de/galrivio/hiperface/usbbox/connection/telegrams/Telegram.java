/*
 * Base for USB Box telegrams, holding a byte buffer that grows in 16-byte blocks plus a logical
 * size. Only the bytes below that size belong to the telegram. Subclasses fill the buffer through
 * setSize and getData. Byte 0 carries the address, and byte 1 carries the command, with its top
 * bit masked off by getCommand.
 */
package de.galrivio.hiperface.usbbox.connection.telegrams;

import de.galrivio.hiperface.usbbox.common.UsbUtils;

/**
 * <p>
 * Generic class for telegrams which can both be commands and responses.
 * </p>
 * 
 */
public abstract class Telegram {

	private static final int BLOCK_SIZE = 16;

	private byte[] m_data;

	private int m_size;

	public Telegram() {
	}

	public Telegram(byte[] data) {
		this(data, 0, data.length);
	}

	public Telegram(byte[] data, int srcPos, int length) {
		// setSize has to run first because it allocates m_data before the copy.
		setSize(length);
		System.arraycopy(data, srcPos, m_data, 0, length);
	}

	public int getSize() {
		return m_size;
	}

	/**
	 * Grows the buffer in whole blocks when needed.
	 */
	protected void setSize(final int size) {
		if (m_data == null || m_data.length < size) {
			// Rounds up to whole blocks, so a size of 17 allocates 32 bytes. Shrinking never
			// reallocates the buffer.
			final int blocksNeeded = (size + BLOCK_SIZE - 1) / BLOCK_SIZE;
			final byte[] newBuffer = new byte[blocksNeeded * BLOCK_SIZE];
			if (m_data != null) {
				System.arraycopy(m_data, 0, newBuffer, 0, m_data.length);
			}
			m_data = newBuffer;
		}
		m_size = size;
	}

	protected byte[] getData() {
		return m_data;
	}

	protected byte[] getSlice(final int offset, final int length) {
		if ((offset + length) > getSize()) {
			throw new IndexOutOfBoundsException();
		}
		final byte[] data = new byte[length];
		System.arraycopy(getData(), offset, data, 0, length);
		return data;
	}

	public boolean isEmpty() {
		return (getSize() == 0);
	}

	public int getAddress() {
		return getData()[0] & 0x1F; // lowest 5 bits hold the address
	}

	public int getCommand() {
		return getData()[1] & 0x7F;
	}

	public boolean isInternalCommand() {
		return m_data[1] == 0x40 || m_data[1] == 0x41;
	}

	public int getInternalCommand() {
		if (!isInternalCommand())
			throw new UnsupportedOperationException("This method is only supported for internal commands");
		return getData()[2] & 0xFF;
	}

	@Override
	public String toString() {
		return UsbUtils.toHexDump(m_data, 0, getSize());
	}
}
