package de.galrivio.sopas.utils;

import de.galrivio.sopas.utils.recycling.IRecyceableContainer;
import de.galrivio.sopas.utils.recycling.IRecycleable;

/**
 * A simple byte buffer. This class implements an array oriented byte buffer
 * which grows on demand. The underlying array, wrapped inside this buffer,
 * may be larger than the used size of the buffer.
 * <p>
 *
 */
public final class ByteBuffer implements IRecyceableContainer {

	/** Internal buffer data */
	private byte[] m_internalData;
	/** Current buffer size */
	private int m_currentSize;
	/** Flag to distinguish the current state. Used to optimize hashCode() calculation*/
	private boolean m_dirty = true;
	/** Computed Hascode */
	private int m_hashCode;
	
	/**
	 * Shared by all empty buffers. It is never written, because resize replaces it before the
	 * first byte is stored.
	 */
	private static final byte[] EMPTY_ARRAY = new byte[] {};
	
	
	/**
	 * Inits an empty ByteBuffer 
	 */
	public ByteBuffer() {
		m_internalData = EMPTY_ARRAY;
	}

	
	/**
	 * Inits the ByteBuffer 
	 * @param initialCapacity Initial capacity of buffer
	 */
	public ByteBuffer(int initialCapacity) {
		m_internalData = new byte[initialCapacity];
	}
	
	
	/**
	 * Inits the ByteBuffer 
	 * @param source The source byte buffer to initially fill the content of this instance.
	 * This source buffer is not copied, but referenced internally!
	 */
	public ByteBuffer(byte[] source) {
		// Here size equals capacity, so the first append reallocates. Until then, changes to
		// source show through.
		m_internalData = source;
		m_currentSize=source.length;
	}
	

	/**
	 * Appends a <code>byte</code> to the buffer.
	 * 
	 * @param b the <code>byte</code> to be added
	 */
	public synchronized ByteBuffer append(byte b) {
		resize(m_currentSize + 1);
		m_internalData[m_currentSize] = b;
		m_currentSize++;
		setDirty();
		return this;
	}

	/**
	 * Appends the bytes of <code>src</code> to the buffer.
	 * 
	 * @param src The src array to append to the buffer
	 */
	public synchronized ByteBuffer append(byte[] src) {
		return append(src, 0, src.length);
	}

	
	/**
	 * Appends the bytes of <code>src</code> beginning at <code>srcPos</code> to the buffer.
	 * 
	 * @param src The src array to append to the buffer
	 * @param srcPos The startposition for the appending
	 * @param len The number of bytes to append from the src array
	 */
	public synchronized ByteBuffer append(byte[] src, int srcPos, int len) {
		resize(m_currentSize + len);
		System.arraycopy(src, srcPos, m_internalData, m_currentSize, len);
		m_currentSize += len;
		setDirty();
		return this;
	}

	
	/**
	 * Appends a whole ByteBuffer to the buffer.
	 * 
	 * @param byteBuffer The src ByteBuffer to append to this buffer
	 */
	public synchronized ByteBuffer append(ByteBuffer byteBuffer) {
		// Only the used part of the other buffer is appended, not its spare capacity.
		return append(byteBuffer.m_internalData, 0, byteBuffer.getSize());
	}
	

	/**
	 * Appends the bytes of <code>ByteBuffer</code> beginning at <code>srcPos</code> to the buffer.
	 * 
	 * @param byteBuffer The src ByteBuffer to append to this buffer
	 * @param srcPos The startposition for the appending
	 * @param len The number of bytes to append from the src array
	 */
	public synchronized ByteBuffer append(ByteBuffer byteBuffer, int srcPos, int len) {
		return append(byteBuffer.m_internalData, srcPos, len);
	}
	

	/**
	 * Copies the content of the byte buffer to a provided array.
	 *   
	 * @param dst The destination array
	 * @param srcPos The position in the source array
	 * @param destPos The position in the destination array
	 * @param len The number of bytes to copy
	 */
	public synchronized void copyInto(byte[] dst, int srcPos, int destPos, int len) {
		// The guard checks len alone. Positions out of range are left to System.arraycopy, which
		// throws too.
		if ((len<=m_currentSize) && (dst.length>=len)) {
			System.arraycopy(m_internalData, srcPos, dst, destPos, len);
		} else {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	/**
	 * Clears the buffer. Resets the current size to 0
	 * 
	 * @deprecated use reset() instead
	 */
	@Deprecated
	public void clear() {
		reset();
	}

	
	/**
	 * Returns the used size of buffer
	 * 
	 * @return Size of used content
	 */
	public synchronized int getSize() {
		return m_currentSize;
	}

	
	/**
	 * Returns the capacity of buffer
	 * @return the current capacity
	 */
	public int getCapacity() {
		return m_internalData.length;
	}
	
	/**
	 * Returns the checksum of the buffer.
	 * The checksum is calculated by a simple exclusive oring the whole buffer data
	 * 
	 * @return the checksum of this buffer
	 */
	public synchronized byte getChecksum() {
		byte l_ret = 0;
		for (int i=m_currentSize-1; i>=0; i--) {
			l_ret^=m_internalData[i];
		}
		return l_ret;
	}
	
	
	/**
	 * Returns the byte at the given index
	 * @param index The index position in the buffer
	 */
	public synchronized byte getByteAt(int index) {
		// Bounded by the used size, not the capacity, so spare bytes cannot be read.
		if (index>=m_currentSize) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return m_internalData[index];
	}
	

	/**
	 * Returns the index of the first occurrence of <code>val</code> at or after
	 * <code>startPos</code>, or -1 if there is none.
	 */
	public int findNextOccurence(byte val, int startPos) {
		
		int n = getSize();
		
		for (int i = startPos; i < n; i++) {
			
			if (m_internalData[i] == val) {
				return i;
			}
		}
		
		return -1;
	}
	
	
	/**
	 * Returns the current content of the buffer as a string
	 * 
	 * @return the buffer content
	 */
	@Override
	public String toString() {
		StringBuffer l_ret = new StringBuffer();
		l_ret.append("[").append(getSize()).append("/").append(m_internalData.length).append("]");
		// Prints at most 150 bytes of content.
		l_ret.append(ByteArrayUtil.arrayToString(m_internalData, 0, getSize(), 150));
		return l_ret.toString();
	}

	
	
	/**
	 * Increases the buffer when necessary
	 * 
	 * @param newSize The new (necessary) buffer size
	 */
	private void resize(int newSize) {
		if (newSize>m_internalData.length) {
			// Increase the buffer by 4/3...
			byte l_newInternalData[] = new byte[Math.max(newSize, (m_internalData.length*4)/3)];
			// Only the used bytes are copied.
			System.arraycopy(m_internalData, 0, l_newInternalData, 0, m_currentSize);
			m_internalData = l_newInternalData;
		}
	}


	/**
	 * Resets the buffer, so no buffer content is retained.
	 */
	public synchronized void reset() {
		// Capacity and old bytes stay; only the size is cleared.
		m_currentSize = 0;
		setDirty();
	}

	/**
	 * @see de.galrivio.sopas.utils.recycling.IRecycleable#getClazzID()
	 */
	public int getClazzID() {
		return IRecycleable.CLAZZ_BYTEBUFFER;
	}
	
	
	/**
	 * Compares the first length bytes of both arrays regardless of their used sizes. A shorter
	 * array gives false.
	 */
	public boolean equals(ByteBuffer buf, int length) {
		return ByteArrayUtil.testEqual(m_internalData, buf.m_internalData, length);
	}
	
	private boolean equals(byte[] bytes, int length) {
		return ByteArrayUtil.testEqual(m_internalData, bytes, length);
	}
	
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("EQ_CHECK_FOR_OPERAND_NOT_COMPATIBLE_WITH_THIS")
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ByteBuffer) {
			ByteBuffer l_other = (ByteBuffer) obj;
			// Equal content means equal size and first bytes, hence equal hash, so a hash mismatch
			// rejects cheaply.
			if (l_other.hashCode()!=hashCode()) {
				return false;
			} else if (l_other.getSize()!=getSize()) {
				return false;
			}
			return equals(l_other.m_internalData, getSize());
		} else if (obj instanceof byte[]) {
			if (((byte[]) obj).length!=getSize()) {
				return false;
			}
			return equals((byte[]) obj, getSize());
		} else {
			return super.equals(obj);
		}
	}
	
	
	@Override
	public int hashCode() {
		// Size plus a weighted sum of at most the first 11 bytes, cached until the next change.
		// E.g. {1,2} gives 2 + 15*2 + 14*1 = 46.
		if (m_dirty) {
			m_hashCode = getSize();
			// An empty buffer gives n = -1, skipping the loop, so the hash is 0.
			int n = Math.min(10, getSize()-1);
			for (int i=n; i>=0; i--) {
				m_hashCode+=(13+m_internalData[i])*(1+i);
			}
			m_dirty = false;
		}
		return m_hashCode;
	}
	
	/**
	 * Marks the buffer as "dirty"
	 */
	private void setDirty() {
		m_dirty = true;
	}

}
