/*
 * Copies a buffer's unread bytes into a new array, then clears the source so its position and
 * limit reset for reuse.
 */
package de.galrivio.sopas.scl.talrevia.stream;

import java.nio.ByteBuffer;

class ArrayCopier
{
    private static final int READ_OFFSET = 0;
    
    public byte[] copyToArray(ByteBuffer source)
    {
        int l_size = source.remaining();
        byte[] l_array = new byte[l_size];
        source.get(l_array, READ_OFFSET, l_size);
        source.clear();
        return l_array;
    }
}
