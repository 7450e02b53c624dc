package de.galrivio.sopas.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An adaptive byte ring buffer. This class implements a byte ring buffer oriented FIFO
 * which has an adaptive size. I.e. the buffer size grows with the incoming payload so that a memory
 * relocation should occur not more than linear. The maximum buffer size is bounded by the size
 * given at construction.
 * <p>
 *
 */
public final class AdaptiveByteRingBuffer implements IByteRingBuffer {
	
	private IByteRingBuffer m_staticBuffer;
	private final int m_maxSize;
	
	private static final Logger LOG = Logger.getLogger(AdaptiveByteRingBuffer.class.getName());
	
	/**
	 * Inits the AdaptiveByteRingBuffer 
	 * @param maxSize Max. size of buffer
	 */
	public AdaptiveByteRingBuffer(int maxSize) {
		Assert.evalAssertion(maxSize > 0);
		m_maxSize = maxSize;
		int l_initialSize;
		// Maximums up to 256 start at full size. Larger ones start at 1/256 of the maximum, e.g.
		// maxSize 65536 starts with a 256-byte buffer.
		if (maxSize <= 256) {
			l_initialSize = maxSize;
		} else {
			l_initialSize = maxSize / 256;
		}
		m_staticBuffer = new StaticByteRingBuffer(l_initialSize);
	}
	

	/**
	 * @see de.galrivio.sopas.utils.IByteRingBuffer#reset()
	 */
	public void reset() {
		m_staticBuffer.reset();
	}

	/**
	 * @see de.galrivio.sopas.utils.IByteRingBuffer#getSize()
	 */
	public int getSize() {
		return m_staticBuffer.getSize();
	}

	/**
	 * @see de.galrivio.sopas.utils.IByteRingBuffer#getMaxSize()
	 */
	public int getMaxSize() {
		return m_maxSize;
	}

	/**
	 * @see de.galrivio.sopas.utils.IByteRingBuffer#put(de.galrivio.sopas.utils.ByteBuffer)
	 */
	public void put(ByteBuffer src)
	throws RingBufferException {
		// Grows only when the new bytes overflow the current buffer but still fit the maximum.
		// Otherwise the current buffer takes the put as is.
		if (m_staticBuffer.getSize() + src.getSize() > m_staticBuffer.getMaxSize()
				&& m_staticBuffer.getSize() + src.getSize() <= m_maxSize) {
			int l_newBufferSize = m_staticBuffer.getMaxSize();
			// Doubles, clamped to the maximum, until the content plus src fits. E.g. current 256
			// with 700 bytes needed gives 512, then 1024.
			while (l_newBufferSize <= m_maxSize) {
				l_newBufferSize *= 2;
				l_newBufferSize = Math.min(l_newBufferSize, m_maxSize);
				if (l_newBufferSize >= m_staticBuffer.getSize() + src.getSize()) {
					break;
				}
			}
			LOG.log(Level.FINE, "re-sizing buffer to {0} bytes", l_newBufferSize);
			ByteBuffer l_tmpBuf = new ByteBuffer(l_newBufferSize);
			IByteRingBuffer l_newBuffer = new StaticByteRingBuffer(l_newBufferSize);
			
			// Old content goes in first and src after it, so FIFO order survives the copy.
			m_staticBuffer.peek(l_tmpBuf, 0, m_staticBuffer.getSize());
			l_newBuffer.put(l_tmpBuf);
			l_newBuffer.put(src);
			
			// The new buffer replaces the old one only after both puts returned.
			m_staticBuffer = l_newBuffer;
		} else {
			m_staticBuffer.put(src);
		}
	}

	/**
	 * @see de.galrivio.sopas.utils.IByteRingBuffer#peek(de.galrivio.sopas.utils.ByteBuffer, int, int)
	 */
	public void peek(ByteBuffer dst, int offset, int length) {
		m_staticBuffer.peek(dst, offset, length);
	}

	/**
	 * @see de.galrivio.sopas.utils.IByteRingBuffer#deallocate(int)
	 */
	public void deallocate(int length) {
		m_staticBuffer.deallocate(length);
	}

	@Override
	public String toString() {
		return m_staticBuffer.toString();
	}
}
