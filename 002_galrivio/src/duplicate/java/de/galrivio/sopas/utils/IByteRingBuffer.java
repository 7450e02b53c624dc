package de.galrivio.sopas.utils;

/**
 * Interface for byte ring buffers.
 *
 */
public interface IByteRingBuffer {

            /**
             * Resets the contents of the buffer.
             *
             */
            public void reset();

            /**
             * @return The current amount of bytes in the buffer
             */
            public int getSize();

            /**
             * @return The theoretically maximum size of this buffer
             */
            public int getMaxSize();

            /**
             * Appends the values of the supplied buffer to this buffer.
             *
             * @param buffer newly arrived data
             * @throws RingBufferException Thats what it is
             */
            public void put(ByteBuffer buffer) throws RingBufferException;

            /**
             * Retrieves data from the buffer, but this operation does not remove
             * the data from the buffer.
             *
             * @param bufOut contains the result of the operation
             * @param offset the offset from which to read
             * @param length the value indicating how much data to read
             * @throws RingBufferException thnigs gone wrong
             */
            public void peek(ByteBuffer bufOut, int offset, int length) throws RingBufferException;

            /**
             * Removes information from the buffer without returning it.
             *
             * @param length amout of bytes to remove
             * @throws RingBufferException sorry
             */
            public void deallocate(int length) throws RingBufferException;
}
