/*
 * Holds a bit set whose width must be a multiple of 8. Bit idx is stored in byte idx/8, at
 * position idx%8 from the least significant end. readFrom and appendTo both walk the array in
 * reverse, so the highest byte comes first in the buffer and data read in is appended back in the
 * same layout.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;

final class IOLinkBitset {
    private final byte[] m_data;

    IOLinkBitset(int width) {
        if (getBitIdx(width) != 0) {
            throw new IllegalArgumentException("Width must be a multiple of 8");
        }

        m_data = new byte[getByteIdx(width)];
    }

    boolean get(int idx) {
        if (((m_data[getByteIdx(idx)] >> getBitIdx(idx)) & 0b1) != 0) {
            return true;
        }
        return false;
    }

    void set(int idx, boolean val) {
        byte l_bitmask = (byte)~(0b1 << getBitIdx(idx));
        m_data[getByteIdx(idx)] &= l_bitmask;
        m_data[getByteIdx(idx)] |= (val?0x1:0x0) << getBitIdx(idx);
    }

    /**
     * Example for width 16: the buffer byte at srcOffset fills m_data[1] (bits 8-15), and the next
     * byte fills m_data[0].
     */
    void readFrom(ByteBuffer buf, int srcOffset) {
        for (int i = m_data.length  -1; i >= 0; i--) {
            m_data[i] = buf.getByteAt(srcOffset + m_data.length - (1 + i));
        }
    }

    void appendTo(ByteBuffer buf) {
        for (int i = m_data.length  -1; i >= 0; i--) {
            buf.append(m_data[i]);
        }
    }

    @Override
    public String toString() {
        StringBuilder l_sb = new StringBuilder();
        for (int i = m_data.length - 1; i >= 0; i--) {
            l_sb.append(Integer.toHexString((m_data[i] & 0xF0) >> 4));
            l_sb.append(Integer.toHexString((m_data[i] & 0x0F) >> 0));
            if (i > 0) {
                l_sb.append(' ');
            }
        }
        return l_sb.toString();
    }

    private int getBitIdx(int idx) {
        return idx & 0b111;
    }

    private int getByteIdx(int idx) {
        return idx >> 3;
    }
}
