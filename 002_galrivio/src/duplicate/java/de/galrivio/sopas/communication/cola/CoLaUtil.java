package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.RecycleBin;

/**
 * This is a class with static package-only constants and utility methods for 
 * easy use within that package context.
 */
class CoLaUtil
{
    static final int INITIAL_BYTEBUFFER_CAPACITY = 128;
	final static byte BYTE_STX = 2;
	final static byte BYTE_ETX = 3;
	final static byte BYTE_FF = (byte)0xFF; //int 255 gets 1-Byte
	final static byte BYTE_BLANK = (byte)0x20; //int 32 gets 1-Byte
	final static byte[] COLA_B_TELEGRAM_HEADER = new byte[]{BYTE_STX, BYTE_STX, BYTE_STX, BYTE_STX, BYTE_FF, BYTE_FF, BYTE_FF, BYTE_FF};
	final static byte[] START_FIELD = new byte[]{BYTE_STX, BYTE_STX, BYTE_STX, BYTE_STX};
	private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(0);
    
    /**
     * Skips blanks, then reads hex digits up to the first non-hex byte: "  1F " gives 31. Past 8
     * digits the leading digits are shifted out. Returns -1 when nothing was consumed from offset.
     */
    static int parseColaAUnsigned(ByteBuffer buf, int offset) 
    {
        int ret = 0;
        int i = offset;
        Assert.evalAssertion(buf.getSize() > offset, "buffer too short");
        while (buf.getByteAt(i) == 0x20) {
            i++;
            Assert.evalAssertion(buf.getSize() > i, "can't parse from buffer that only contains blanks");
        }
        for (;i<buf.getSize(); i++) 
        {
            byte b = buf.getByteAt(i);
            if (b >= '0' && b <= '9') ret = (ret << 4) + (b - '0');
            else if (b >= 'a' && b <= 'f') ret = (ret << 4) + (b - 'a' + 10);
            else if (b >= 'A' && b <= 'F') ret = (ret << 4) + (b - 'A' + 10);
            else break;
        }
        return (i > offset) ? ret : -1;
    }

    static int parseColaBUnsigned(ByteBuffer buf, int offset, int length)
    {
        int ret = 0;
        Assert.evalAssertion(buf.getSize() >= offset + length, "buffer too short");
        for (int i=offset; i < offset+length; i++) 
        {
            // Big-endian: 00 00 01 02 gives 258. With length 4, a first byte of 0x80 or more gives
            // a negative result.
            ret = (ret<<8) | (buf.getByteAt(i) & 0xFF);
        }
        return ret;
	}
    
    
    
    /**
     * Extracts the next available word, skipping leading blanks.
     * 
     * @param buf   Buffer for translation to string and reading of data
     * @param pos   Position to start searching for the word
     * @return null for unreachable word, otherwise the found word without
     *               leading blanks
     */
    static String parseWord(ByteBuffer buf, int pos) {
        int i = pos;
        StringBuffer strBuf = new StringBuffer();
        while (i < buf.getSize()) {
        	if (buf.getByteAt(i) == CoLaUtil.BYTE_BLANK) i++;
        	else break;
        }
        // Returns null when only blanks remain.
        if (i >= buf.getSize()) return null;
        while (i < buf.getSize()) 
        {
        	if (buf.getByteAt(i) != CoLaUtil.BYTE_BLANK)
        	{
        		// Byte-to-char keeps ASCII only. A byte above 0x7F sign-extends into
        		// U+FF80..U+FFFF.
        		strBuf.append((char)buf.getByteAt(i));
        		i++;
        	}
        	else
        		break;

        }	
        return strBuf.toString();
    }
    
    /**
     * Finds the start of the word following the word at the given position.
     * 
     * @param buf Here we read
     * @param oldPos Given position
     * @return position of the next word, or -1 if there is none
     */
    static int findNextWord(final ByteBuffer buf, final int oldPos) {
        int pos = oldPos;
        {
            while (pos<buf.getSize() && buf.getByteAt(pos) != CoLaUtil.BYTE_BLANK)
                pos++;
        }
        {
            while (pos<buf.getSize() && buf.getByteAt(pos) == CoLaUtil.BYTE_BLANK)
                pos++;
        }
        return (pos < buf.getSize()) ? pos : -1;
    }
    

	/**
	 * Extracts Message from CoLa-Frames
	 */
	static void removeFraming(final ByteBuffer buf, final CoLaDialect dialect)
	{
		final ByteBuffer tmpBuf = (ByteBuffer)RECYCLE_BIN.getObject(buf.getSize());
		tmpBuf.append(buf);
		buf.reset();
		try
		{
			if (dialect == CoLaDialect.COLA_A)
			{
				// CoLa A: removes exactly one leading and one trailing byte, so the buffer needs
				// at least 2 bytes.
				buf.append(tmpBuf, 1, tmpBuf.getSize() - 2);
			}
			else
			{
				Assert.evalAssertion(tmpBuf.getSize() >= CoLaUtil.COLA_B_FRAMING_LENGTH);
				// CoLa B: removes the 8-byte header and the trailing checksum byte.
				buf.append(tmpBuf, CoLaUtil.COLA_B_TELEGRAM_HEADER.length, tmpBuf.getSize() - CoLaUtil.COLA_B_FRAMING_LENGTH);
			}
		}
		finally
		{
			RECYCLE_BIN.putObject(tmpBuf);
		}
	}

    /**
     * Adds CoLa-Frames from Message
     */
    static void addFraming(final ByteBuffer buf, final CoLaDialect dialect)
	{
    	final ByteBuffer tmpBuf = (ByteBuffer)RECYCLE_BIN.getObject(INITIAL_BYTEBUFFER_CAPACITY);
		tmpBuf.append(buf);
		buf.reset();
		if (dialect == CoLaDialect.COLA_A)
		{
			buf.append(CoLaUtil.BYTE_STX);
			buf.append(tmpBuf);
			buf.append(CoLaUtil.BYTE_ETX);
		}
		else
		{
			buf.append(CoLaUtil.START_FIELD);
			// Shift binds tighter than &, and the byte cast keeps the low 8 bits, so the length is
			// written big-endian: a size of 300 gives 00 00 01 2C.
			buf.append((byte)((tmpBuf.getSize() >> 24) & 0xFF000000 >> 24));
			buf.append((byte)((tmpBuf.getSize() >> 16) & 0x00FF0000 >> 16));
			buf.append((byte)((tmpBuf.getSize() >>  8) & 0x0000FF00 >> 8));
			buf.append((byte)((tmpBuf.getSize() >>  0) & 0x000000FF >> 0));
			buf.append(tmpBuf);
			// One checksum byte over the payload only, the same range the receiver checks.
			buf.append(tmpBuf.getChecksum());
		}
		RECYCLE_BIN.putObject(tmpBuf);
    }

    static final byte OPENBRACE = '{';
    static final byte CLOSEBRACE = '}';

    /**
     * 4 start bytes + 4 length bytes + 1 checksum byte = 9.
     */
    static final int COLA_B_FRAMING_LENGTH = START_FIELD.length+4+0+1;
    static final int SUBINDEX_NONE = -1;
}
