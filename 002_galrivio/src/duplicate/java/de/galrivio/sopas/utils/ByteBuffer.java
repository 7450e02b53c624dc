package de.galrivio.sopas.utils;

import de.galrivio.sopas.utils.recycling.IRecyceableContainer;

/**
 * Class that buffers a list of bytes.
 *
 * This is not a thread save datastructure, so if it's accessed by 2
 * concurrent threads, serialization must be done at a higher level. This is
 * however the responsibility of the using class and not of this class. But of
 * course it is also possible to subclass this class to make it thread save (not
 * a beautiful solution) or to make a wrapper which performes all the required
 * locking (a much better solution) of course both are not recommended, because
 * using objectcontainment is yet the best approach.
 *
 */
public final class ByteBuffer implements IRecyceableContainer {
            // ------------------------------------------------------------------------
            // F I E L D S
            // ------------------------------------------------------------------------

            /** A shared instance which marks an empty buffer */
            private final static byte[] EMPTY_ARRAY = new byte[0];
            /** The storage container of the buffer */
            private byte[] internalData;
            /** The current size of the byte buffer */
            private int currentSize;

            // ------------------------------------------------------------------------
            // C O N S T R U C T O R S
            // ------------------------------------------------------------------------

            /**
             * Creates a new instance with initial size of 0.
             */
            public ByteBuffer() {
                        // 0 could be used, but due to gc's of Eden space it is
                        // better to have a static shared object left in some
                        // situations
                        this.internalData = EMPTY_ARRAY;
            }

            /**
             * Creates a new instance with a given size. This should only be used,
             * if it is already known, that the buffer will get to the given size.
             * In the other case it is better to let the buffer grow as much as
             * needed.
             *
             * @param initialSize The initial size of the ByteBuffer.
             */
            public ByteBuffer(int initialSize) {
                        // Only capacity is reserved. getSize stays 0 until something is appended.
                        this.internalData = new byte[initialSize];
            }

            // ------------------------------------------------------------------------
            // I M P L E M E N T S
            // ------------------------------------------------------------------------

            /**
             * Appends a single byte to the ByteBuffer
             *
             * @param b the byte to be appended
             * @return this (modified) object of the ByteBuffer
             */
            public synchronized ByteBuffer append(byte b) {
                        // resize grows to exactly the needed size with no headroom. Appending n
                        // single bytes copies the array n times.
                        resize(currentSize + 1);
                        internalData[currentSize] = b;
                        currentSize++;
                        return this;
            }

            /**
             * Appends a full byte array to the ByteBuffer
             *
             * @param newBytes chunk to be appended
             * @return this (modified) object of the ByteBuffer
             */
            public synchronized ByteBuffer append(byte[] newBytes) {
                        // A null array throws NullPointerException.
                        return this.append(newBytes, 0, newBytes.length);
            }

            /**
             * Appends a region of the given byte array to the buffer.
             *
             * @param newBytes the data to append
             * @param offset the start of the region
             * @param len the amount of bytes to copy
             * @return this (modified) object of the ByteBuffer
             */
            public synchronized ByteBuffer append(byte[] newBytes, int offset,
                        int len) {
                        resize(currentSize + len);
                        // offset and len are checked only by System.arraycopy, after resize may
                        // already have enlarged the capacity.
                        System.arraycopy(newBytes, offset, internalData, currentSize, len);
                        currentSize += len;
                        return this;
            }

            /**
             * Appends an existing ByteBuffer to this
             *
             * @param newBuffer the filled ByteBuffer
             * @return this (modified) object of the ByteBuffer
             */
            public synchronized ByteBuffer append(ByteBuffer newBuffer) {
                        // Only this buffer's lock is held. newBuffer may be changed by another
                        // thread while it is read. Appending a buffer to itself works, because the
                        // size and source array are taken before resize.
                        return this.append(newBuffer.internalData, 0, newBuffer.getSize());
            }

            /**
             * Appends a region of the given ByteBuffer to this.
             *
             * @param buffer the data to append to this
             * @param offset the start of the region
             * @param len the amount of bytes to copy
             */
            public synchronized void append(ByteBuffer buffer, int offset, int len) {
                        this.append(buffer.internalData, offset, len);
            }

            /**
             * Copies the data in this buffer into another array. Usually this
             * should be avoided, since the additional overhead of
             * copying/duplicating the data in memory might have a negative
             * performance impact.
             *
             * @param dataOut an array big enough to hold all the data in the buffer
             * @param srcPos the start position of the source data
             * @param destPos the start position of the destination
             * @param len the amount of bytes to copy
             */
            public synchronized void copyInto(byte[] dataOut, int srcPos,
                        int destPos, int len) {
                        // Only len is checked. srcPos, destPos and a srcPos + len beyond the live
                        // data are left to System.arraycopy, which can read stale bytes past
                        // getSize within the capacity.
                        if (len <= currentSize && dataOut.length >= len) {
                                    System.arraycopy(internalData, srcPos, dataOut, destPos, len);
                        } else {
                                    throw new ArrayIndexOutOfBoundsException();
                        }
            }

            /**
             * Same as reset()
             * @see #reset()
             */
            public void clear() {
                        this.reset();
            }

            /**
             * @return the curretn amount of bytes available in the ByteBuffer
             */
            public int getSize() {
                        return this.currentSize;
            }

            /**
             * @return the capacity of the buffer
             */
            public int getCapacity() {
                        return this.internalData.length;
            }

            /**
             * Gets the XOR-checksum over all elements of the ByteBuffer
             *
             * @return XOR-checksum over all elements of the ByteBuffer
             */
            public synchronized byte getChecksum() {
                        byte bcs = 0;

                        // Covers live bytes only. An empty buffer gives 0.
                        for (int i = currentSize - 1; i >= 0; --i) {
                                    bcs ^= internalData[i];
                        }

                        return bcs;
            }

            /**
             * Returns the byte value of the given index
             *
             * @param index the index to lookup
             * @return the byte value at the given index
             */
            public byte getByteAt(int index) {
                        // Only the upper bound is checked against the live size. A negative index
                        // fails in the array access itself.
                        if (index >= this.getSize()) {
                                    throw new ArrayIndexOutOfBoundsException();
                        }
                        return this.internalData[index];
            }

            /**
             * Searches the first occurrence of a byte of a given value
             *
             * @param value the value to search for
             * @param startOffset the index where to start the search
             * @return the index of the next occurrence or -1 if the value wasn't found
             */
            public int findNextOccurence(byte value, int startOffset) {
                        int len = this.getSize();

                        // Bytes past getSize are never matched. A negative startOffset throws from
                        // the array access.
                        for (int i = startOffset; i < len; i++) {
                                    if (this.internalData[i] == value) {
                                                return i;
                                    }
                        }
                        return -1;
            }

            /**
             * @see Object#toString()
             * @return A representation of this object
             */
            public String toString() {
                        // Shows at most 20 bytes. The bracketed count printed is the capacity, not
                        // getSize.
                        return ByteArrayUtil.arrayToString(this.internalData, 0, this.getSize(), 20);
            }

            /**
             * Re-sizes the internal buffer to the given size.
             *
             * @param size the new size of the buffer
             */
            private void resize(int size) {
                        // Never shrinks. reset and clear keep the array, so a buffer that once
                        // held much data keeps that memory.
                        if (size > internalData.length) {
                                    byte[] tmpBuf = new byte[size];
                                    System.arraycopy(internalData, 0, tmpBuf, 0, currentSize);
                                    this.internalData = tmpBuf;
                        }
            }

            /**
             * Resets this object to it's initial state. Same as clear()
             * @see #clear()
             */
            public void reset() {
                        // Only the size is zeroed. Old bytes remain in the array and are visible
                        // to equals(ByteBuffer, int) and copyInto.
                        this.currentSize = 0;
            }

            /**
             * Since this object will be used in a recycling bin this ID will be 0
             *
             * @return 0
             */
            public int getClazzID() {
                        return 0;
            }

            /**
             * Better comparsion function for ByteBuffers
             * @param b ByteBuffer for compare
             * @param len amount of leading bytes to compare
             * @return true on equal, else fail 
             */
            public boolean equals(ByteBuffer b, int len) {
                        // Compares the raw arrays, not the live sizes. len may reach into stale
                        // bytes of either buffer, and a len beyond either capacity gives false.
                        return ByteArrayUtil.testEqual(internalData, b.internalData, len);
            }

            private boolean equals(byte[] arr, int len) {
                        return ByteArrayUtil.testEqual(internalData, arr, len);
            }

            public boolean equals(Object obj) {
                        byte[] arr = null;
                        if (obj instanceof ByteBuffer || obj instanceof byte[]) {
                                    if (obj instanceof ByteBuffer) {
                                                final ByteBuffer b = (ByteBuffer) obj;
                                                // Size and hash are cheap rejections before the
                                                // byte-by-byte comparison.
                                                if (b.getSize() != getSize() || b.hashCode() != hashCode()) {
                                                            return false;
                                                }
                                                arr = b.internalData;
                                    } else {
                                                final byte[] b = (byte[]) obj;
                                                if (b.length != getSize()) {
                                                            return false;
                                                }
                                                arr = b;
                                    }
                        } else {
                                    // Any other type falls back to identity comparison.
                                    return super.equals(obj);
                        }

                        // Only the first getSize bytes are compared, so bytes past the size never
                        // affect equality.
                        return equals(arr, getSize());
            }

            public int hashCode() {
                        int hash = getSize();
                        // Uses the size plus at most the first 11 bytes (indices 0 to 10). An
                        // empty buffer gives 0. {1, 2} gives 2 + (13+2)*2 + (13+1)*1 = 46.
                        for (int i = Math.min(10, getSize() - 1); i >= 0; i--) {
                                    hash += (((int) (13 + internalData[i])) * (i + 1));
                        }
                        return hash;
            }
}
