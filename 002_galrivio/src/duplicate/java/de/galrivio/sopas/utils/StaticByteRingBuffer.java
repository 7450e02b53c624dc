package de.galrivio.sopas.utils;

/**
 * This class implements a fixed sized ring buffer. 
 */
final class StaticByteRingBuffer implements IByteRingBuffer {
    /**
     * Holds the data. Its length equals maxSize for the life of the buffer.
     */
    private byte[] internalBuffer;
    
    /**
     * The next write index. It can reach maxSize, which then acts like 0: the next put writes a
     * zero-length first block and continues at 0.
     */
    private int putPtr;
    
    /**
     * The next read index, in 0 to maxSize inclusive, like putPtr.
     */
    private int getPtr;
  
    /**
     * putPtr equal to getPtr means either empty or full; this flag tells the two apart.
     */
    private boolean empty;
    
    private final Integer maxSize;

    /**
     * Create a ring buffer instance with a maximum size <code>maxSize</code>.
     * 
     * @param maxSize max number of bytes that this buffer can hold 
     */
    public StaticByteRingBuffer(int maxSize) {
        super();
        
        // A negative size throws NegativeArraySizeException from the array allocation.
        this.maxSize = new Integer(maxSize);
        internalBuffer = new byte[maxSize];
        reset();
    }

    /**
     * @see de.galrivio.sopas.utils.IByteRingBuffer#reset()
     */
    public synchronized void reset() {
        putPtr = 0;
        getPtr = 0;
        empty = true;
    }
    
    /**
     * Return the actual size of allocated bytes.
     * 
     * @return the actual size
     * @see de.galrivio.sopas.utils.IByteRingBuffer#getSize()
     */
    public synchronized int getSize() {
        if (empty) {
            return 0;
        } else {
            // A full buffer has equal pointers with empty false, so it falls through and reports
            // maxSize. With max 8, getPtr 6 and putPtr 2, the size is 8 + 2 - 6 = 4.
            if (putPtr > getPtr) {
                return putPtr - getPtr;
            } else {
                // wrap over the end of the array
                return getMaxSize() + putPtr - getPtr;
            }
        }
    }
    
    /**
     * Return the maximum size that has been configured for this buffer.
     * 
     * @return the max size
     */
    public synchronized int getMaxSize() {
        return maxSize.intValue();
    }
    
    /**
     * This method puts the bytes in <code>b</code> into the buffer.
     *
     * @param b the byte buffer
     * @throws RingBufferException {@link RingBufferException#OVERFLOW}, if there is no more space for <code>b</code> in this buffer 
     * @see de.galrivio.sopas.utils.IByteRingBuffer#put(de.galrivio.sopas.utils.ByteBuffer)
     */
    public synchronized void put(ByteBuffer b) throws RingBufferException {
        // A zero-length put does nothing and leaves the empty flag unchanged.
        if (b.getSize() > 0) {
            if (getSize() + b.getSize() > getMaxSize()) {
                throw RingBufferException.OVERFLOW;
            }
                        
            // if the block(s) to be written does not wrap over the array
            if (b.getSize() <= getMaxSize() - putPtr) {
                // simple
                b.copyInto(internalBuffer, 0, putPtr, b.getSize());
                
                // do not forget to shift the pointer
                putPtr += b.getSize();
            } else {
                // With max 8, putPtr 6 and 5 bytes, 2 bytes go to 6..7 and 3 bytes go to 0..2, and
                // putPtr becomes 3.
                int wrappedBytes = getMaxSize() - putPtr;
                b.copyInto(internalBuffer, 0, putPtr, wrappedBytes);
                b.copyInto(internalBuffer, wrappedBytes, 0, b.getSize() - wrappedBytes);
                
                // this is the insert pointer after everything is inserted
                putPtr = b.getSize() - wrappedBytes;
            }
            
            empty = false;
        }
    }
    
    /**
     * This method appends <code>length</code> bytes starting at <code>offset</code>
     * to <code>b</code> without deallocating them from the buffer.
     * 
     * @param b the byte buffer to be filled
     * @param offset the offset in bytes to be used 
     * @param length the number of bytes to be returned
     * @see de.galrivio.sopas.utils.IByteRingBuffer#peek(de.galrivio.sopas.utils.ByteBuffer, int, int)
     */
    public synchronized void peek(ByteBuffer b, int offset, int length) throws RingBufferException {
        // The requested range must lie within the bytes currently held.
        if (offset + length > getSize()) {
            throw RingBufferException.UNDERRUN;
        }
        
        // getPtr + offset stays below twice maxSize, so a single subtraction is enough to wrap.
        int start = getPtr + offset;
        if (start > getMaxSize()) {
            // this offset will wrap ...
            start -= getMaxSize();
        }

        if (length <= getMaxSize() - start) {
            try {
                b.append(internalBuffer, start, length);
            } catch (RuntimeException re) {
                re.getMessage();
            }
        } else {
            /**
             * There are two blocks here. The first block starts at <code>start</code> and 
             * holds <code>getMaxSize() - start</code> bytes. The second block begins at pos. 0
             * and holds the remainder.
             */
            int firstBlockLength = getMaxSize() - start;
            // With max 8, start 6 and length 4, bytes 6..7 are appended first, then bytes 0..1.
            b.append(internalBuffer, start, firstBlockLength);
            b.append(internalBuffer, 0, length - firstBlockLength);
        }        
    }

    /**
     * Remove and deallocate the first <code>length</code> bytes from this buffer.  
     * The remaining bytes may be wrapped over the internal buffer. 
     * 
     * @param length the number of bytes to delete from the buffer
     * @throws RingBufferException {@link RingBufferException#UNDERRUN}, if there are less then <code>length</code> bytes allocated in this buffer 
     * @see de.galrivio.sopas.utils.IByteRingBuffer#deallocate(int)
     */
    public synchronized void deallocate(int length) throws RingBufferException {
        // With max 8, getPtr 6 and length 4, getPtr becomes 4 - (8 - 6) = 2.
        if (length > getSize()) {
            throw RingBufferException.UNDERRUN;
        }
        
        // Without this flag, getPtr meeting putPtr would read as a full buffer.
        if (length == getSize()) {
            empty = true;
        }
        
        if (length <= getMaxSize() - getPtr) {
            getPtr += length;
        } else {
            // we wrap around to the beginning ...
            getPtr = length - (getMaxSize() - getPtr);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Copies the current content without removing it from the buffer.
        ByteBuffer buffer = new ByteBuffer(0);
        try {
            peek(buffer, 0, getSize());
        } catch (RingBufferException e) {
            // shouldn't happen
        }
        return buffer.toString();
    }
}
