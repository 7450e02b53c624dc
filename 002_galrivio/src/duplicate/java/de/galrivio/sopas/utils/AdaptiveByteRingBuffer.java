/*
 * Holds bytes in an inner StaticByteRingBuffer that starts small and is swapped for a larger one
 * when a put would overflow it but the total still fits within maxSize. Peek, deallocate, size and
 * reset all go straight to whichever inner buffer is current. Growing copies the held bytes into a
 * ByteBuffer taken from a shared recycle bin, then puts them into the new buffer before the
 * incoming data.
 */
package de.galrivio.sopas.utils;

import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An implementation of a ring buffer for bytes. This implementation
 * tries to keep memory usage as low as possible by increasing the internal
 * buffer size as needed.
 *
 */
public final class AdaptiveByteRingBuffer implements IByteRingBuffer {

            private final static RecycleBin RECYCLE_BIN = RecycleBin.getInstance(0);
            /**
             * Not final because put replaces it with a larger buffer on growth.
             */
            private IByteRingBuffer staticBuffer;
            private final int maxSize;
            private final Logger log = Logger.getLogger(this.getClass().getName());

            /**
             * Creates a new instance.
             *
             * @param maxSize The maximum size of the ring buffer
             */
            public AdaptiveByteRingBuffer(int maxSize) {
                        Assert.evalAssertion(maxSize > 0);

                        this.maxSize = maxSize;
                        // Starting capacity is maxSize/1024 but at least 64; e.g. maxSize 100000
                        // gives 97.
                        this.staticBuffer = new StaticByteRingBuffer(Math.max(maxSize / 1024, 64));
            }

            public void reset() {
                        staticBuffer.reset();
            }

            public int getSize() {
                        return staticBuffer.getSize();
            }

            public int getMaxSize() {
                        return maxSize;
            }

            public void put(ByteBuffer bufIn) throws RingBufferException {
                        // Grows only when held plus incoming bytes exceed the current capacity yet
                        // stay within maxSize; any other case is handed to the current buffer as
                        // is.
                        if (staticBuffer.getSize() + bufIn.getSize() > staticBuffer.getMaxSize() && staticBuffer.getSize() + bufIn.getSize() <= this.maxSize) {
                                    // Need to grow buffer
                                    int newSize = staticBuffer.getMaxSize();
                                    while (newSize <= maxSize) {
                                                // Doubles, capped at maxSize; e.g. capacity 64, 60
                                                // held and 100 incoming gives 128, which is too
                                                // small, then 256, which stops the loop.
                                                newSize = Math.min(newSize * 2, this.maxSize);
                                                if (newSize >= staticBuffer.getSize() + bufIn.getSize()) {
                                                            break;
                                                }

                                    }

                                    log.log(Level.FINE, "re-sizing buffer to {0} bytes", new Integer(newSize));

                                    ByteBuffer buf = (ByteBuffer) RECYCLE_BIN.getObject(newSize);
                                    IByteRingBuffer newBuffer = new StaticByteRingBuffer(newSize);

                                    // Copies without removing, and must run before staticBuffer is
                                    // replaced below.
                                    staticBuffer.peek(buf, 0, staticBuffer.getSize());
                                    newBuffer.put(buf);
                                    // Old contents go in first so byte order is kept.
                                    newBuffer.put(bufIn);

                                    staticBuffer = newBuffer;
                                    RECYCLE_BIN.putObject(buf);
                        } else {
                                    staticBuffer.put(bufIn);
                        }
            }

            public void peek(ByteBuffer bufOut, int offset, int count) throws RingBufferException {
                        staticBuffer.peek(bufOut, offset, count);
            }

            public void deallocate(int count) throws RingBufferException {
                        staticBuffer.deallocate(count);
            }

            /**
             * Just prints the internal ring buffer
             * @see Object#toString()
             * @return A representation of this object
             */
            public String toString() {
                        return staticBuffer.toString();
            }
}
