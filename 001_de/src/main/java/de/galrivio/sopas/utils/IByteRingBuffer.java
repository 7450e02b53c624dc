package de.galrivio.sopas.utils;

/**
 * A ring byte buffer. This is a simple (mini) buffer implemented
 * as a ring buffer.
 * <p>
 *
 */
public interface IByteRingBuffer {
	

	public abstract void reset();
	
	
	/**
	 * AdaptiveByteRingBuffer compares getSize plus the incoming size against getMaxSize to decide
	 * whether a put fits.
	 */
	public abstract int getSize();


	public abstract int getMaxSize();


	/**
	 * Puts the content of <code>src</code> into the buffer.
	 * 
	 * @param src The bytes to put in
	 */
	public abstract void put(ByteBuffer src);
		
		
	/**
	 * Peek into the buffer at an offset for a run of length bytes. Copies into dst.  
	 * This method does NOT deallocate the peeked bytes.
	 * @param dst  destination of the copy
	 * @param offset  offset in this buffer to start from
	 * @param length the number of bytes to peek
	 */
	public abstract void peek(ByteBuffer dst, int offset, int length);
		

	/**
	 * Discard the first length bytes in the buffer.
	 * @param length the number of bytes to discard from this buffer.
	 */
	public abstract void deallocate(int length);
}
