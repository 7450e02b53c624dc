package de.galrivio.sopas.utils;

/**
 * A ring buffer for binary data with a fixed size
 */
public final class StaticByteRingBuffer implements IByteRingBuffer {

	private byte[] m_internalBuffer;
	private int m_putPtr;
	private int m_getPtr;
	/**
	 * Tells full from empty when m_putPtr == m_getPtr. With equal pointers and m_empty false,
	 * getSize() returns m_maxSize.
	 */
	private boolean m_empty;
	private final int m_maxSize;

	public StaticByteRingBuffer(int maxSize) {
		m_maxSize = maxSize;
		m_internalBuffer = new byte[maxSize];
		reset();
	}

	@Override
	public synchronized void reset() {
		m_putPtr = 0;
		m_getPtr = 0;
		m_empty = true;
	}

	@Override
	public synchronized int getSize() {
		if (m_empty) {
			return 0;
		} else if (m_putPtr > m_getPtr) {
			return m_putPtr - m_getPtr;
		} else {
			// The data wraps around. E.g. maxSize 8, getPtr 6, putPtr 2 gives 8 + 2 - 6 = 4 bytes.
			return getMaxSize() + m_putPtr - m_getPtr;
		}
	}

	@Override
	public synchronized int getMaxSize() {
		return m_maxSize;
	}

	@Override
	public synchronized void put(ByteBuffer byteBuffer) throws RingBufferException {
		int l_byteBufferSize = byteBuffer.getSize();
		//maximum capacity of the ring buffer exceeded
		if (getSize() + l_byteBufferSize > getMaxSize()) {
			throw RingBufferException.OVERFLOW;
		}
		if (l_byteBufferSize <= (m_maxSize - m_putPtr)) {
			//... we can simply append the block to the internal buffer
			byteBuffer.copyInto(m_internalBuffer, 0, m_putPtr, l_byteBufferSize);
			m_putPtr += l_byteBufferSize;
		} else {
			//... the internal buffer is too small, the block must be splitted
			int l_firstSectionLength = m_maxSize - m_putPtr;
			byteBuffer.copyInto(m_internalBuffer, 0, m_putPtr, l_firstSectionLength);
			byteBuffer.copyInto(m_internalBuffer, l_firstSectionLength, 0, l_byteBufferSize - l_firstSectionLength);
			m_putPtr = l_byteBufferSize  - l_firstSectionLength;
		}

		// getSize() still sees the old m_empty here. The buffer stays empty only when zero bytes
		// were put into an empty buffer.
		m_empty = ((l_byteBufferSize | getSize()) == 0x00000000);
	}

	@Override
	public synchronized void peek(ByteBuffer dst, int offset, int length) {
		//read a block from the ring buffer
		//the block is checked to be in the range of the internal buffer
		if (offset + length > getSize()) {
			throw RingBufferException.UNDERRUN;
		}
		int l_iGetPtrWithOffset = m_getPtr + offset;
		if (l_iGetPtrWithOffset > getMaxSize()){
			l_iGetPtrWithOffset -= getMaxSize();
		}
		if (length <= (getMaxSize() - l_iGetPtrWithOffset)) {
			//the elements i want to get does not require a splitting up -> just append the internal buffer
			try {
				dst.append(m_internalBuffer, l_iGetPtrWithOffset, length);
			} catch (RuntimeException ex) {
				ex.getMessage();
			}
		} else {
			int l_iFirstSectionLength = getMaxSize() - l_iGetPtrWithOffset;
			dst.append(m_internalBuffer, l_iGetPtrWithOffset, l_iFirstSectionLength);
			dst.append(m_internalBuffer, 0, length - l_iFirstSectionLength);
		}
	}

	@Override
	public synchronized void deallocate(int length) {
		//i dont want to remove more elements than available. There is nothing to be removed from the buffer in this case.
		if (length > getSize()) {
			throw RingBufferException.UNDERRUN;
		}
		//set the buffer state to empty if there is nothing to be removed from the ring buffer
		//in order to prevent buffer misalignment
		if (length == getSize()) {
			// Pointers are not reset. Later puts and reads continue from the shared position.
			m_empty = true;
		}
		// E.g. maxSize 8, getPtr 6, length 4: getPtr wraps to 2.
		if (length <= getMaxSize() - m_getPtr) {
			m_getPtr += length;
		} else {
			int l_iFirstSectionLength = getMaxSize() - m_getPtr;
			m_getPtr = length - l_iFirstSectionLength;
		}
	}

	@Override
	public
	String toString() {
		ByteBuffer l_tmpBytebuffer = new ByteBuffer(0);
		try {
			// Copies all stored bytes without consuming them.
			this.peek(l_tmpBytebuffer, 0, getSize());
		} catch (RingBufferException e) {
			//must not occur
		}
		return l_tmpBytebuffer.toString();
	}

}
