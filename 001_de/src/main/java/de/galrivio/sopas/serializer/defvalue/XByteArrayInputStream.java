package de.galrivio.sopas.serializer.defvalue;

import java.io.ByteArrayInputStream;

/**
 *A special version of the ByteArrayInputStream
 * which is able to read bits.
 * <ul>
 * <li>markSupported always returns false</li>
 * </ul> 
 *
 */
public class XByteArrayInputStream extends ByteArrayInputStream {
	
	protected int m_bitPos;
	protected int m_initialPos;

	public XByteArrayInputStream() {
		super(new byte[0]);
		m_bitPos=0;
	}
	
	/**
	 * Reads bits from the current bit offset, lowest bits first. The last array element gets the
	 * lowest byte. Example: 12 bits give 2 bytes, with 8 bits in index 1 and 4 bits in index 0.
	 */
	public byte[] read (int numberOfBits) {
		
		byte[] l_ret = new byte[(numberOfBits+7)/8];
		int l_retPos = l_ret.length-1;
		
		while(numberOfBits >= 8 ) {
			byte lo = buf[pos];
			l_ret[l_retPos] = (byte) (lo >> m_bitPos);
			pos++;
			if (m_bitPos>0) {
				l_ret[l_retPos] &= ((1<<(8-m_bitPos))-1); //mask 
				l_ret[l_retPos] |= buf[pos]<<(8-m_bitPos);
			}
			l_retPos--;
			numberOfBits -= 8;
		}
		
		if (numberOfBits>0) {
			
			l_ret[l_retPos] = (byte) (buf[pos] >> m_bitPos);
			if (numberOfBits >= (8-m_bitPos)) {
				pos++;
			}
			if (numberOfBits > (8-m_bitPos)) {
				l_ret[l_retPos] &= ((1<<(8-m_bitPos))-1);
				l_ret[l_retPos] |= buf[pos]<<(8-m_bitPos);
			}
			l_ret[l_retPos] &= ((1<<numberOfBits)-1);			
		}
		
		// pos has already moved past every byte fully consumed.
		m_bitPos = (m_bitPos + numberOfBits)%8;
		
		return l_ret;
	}
	
	/**
	 * Starts over at position with bit offset 0; getBytesUsed counts from here.
	 */
	public void replaceBuffer(byte[] buffer, int position) {
		this.buf    = buffer;
		this.pos    = position;
		this.m_initialPos = position;
		this.count  = buffer.length;
		m_bitPos    = 0;
	}
	
	@Override
	public boolean markSupported() {
		return false;
	}


  /**
   * 
   * @return the number of bytes, that have been read, since the last call of replaceBuffer
   */
  public int getBytesUsed () {
    return pos-m_initialPos;
  }
	
}
