/*
 * Applies the RC4 keystream cipher to a byte range: each static call builds a fresh state from the
 * key's bytes, then XORs src into dest, one keystream byte per input byte. Because the keystream
 * restarts with every call, a decrypt must cover the same bytes from the same starting point as
 * the matching encrypt.
 */
package de.galrivio.sopas.utils;

/**
 * RC4stream cypher implementation.
 */
public final class RC4Crypt {
	int m_x;
	int m_y;
	byte[] m_state = new byte[256];
	
	public static void encrypt(String key, byte src[], int srcOff, byte dest[], int destOff, int len) {
		RC4Crypt l_crypt = new RC4Crypt(key);
		l_crypt.encrypt(src, srcOff, dest, destOff, len);
	}
	public static void decrypt(String key, byte src[], int srcOff, byte dest[], int destOff, int len) {
		// XOR with the same keystream undoes itself, so decryption is the same operation.
		encrypt(key, src, srcOff, dest, destOff, len);
	}
	
	private RC4Crypt(String key) {
		// String.getBytes uses the platform default charset, so for non-ASCII keys the key bytes,
		// and thus the output, depend on it.
		setKey(key.getBytes());
	}
		  
	private int arcfourByte() {
		int x;
		int y;
		int sx;
		int sy;

		x = (m_x + 1) & 0xff;
		sx = m_state[x];
		y = (sx + m_y) & 0xff;
		sy = m_state[y];

		m_x = x;
		m_y = y;
		m_state[y] = (byte) (sx & 0xff);
		m_state[x] = (byte) (sy & 0xff);

		// State bytes are signed in Java, but masking each sum with 0xff keeps indices in 0..255;
		// a stored -1, for example, acts as 255.
		return m_state[(sx + sy) & 0xff];
	}

	private void encrypt(byte src[], int srcOff, byte dest[], int destOff, int len) {
		int l_end = srcOff + len;
		for (int si=srcOff,di=destOff; si<l_end; si++,di++) {
			dest[di] = (byte) ((src[si] ^ arcfourByte()) & 0xff);
		}
	}

	private void setKey(byte[] key) {
		int l_counter;
		for (l_counter=0; l_counter<256; l_counter++) {
			m_state[l_counter] = (byte) l_counter;
		}
		int l_keyindex = 0;
		int l_stateindex = 0;
		
		for (l_counter=0; l_counter<256; l_counter++) {
			int stateValue = m_state[l_counter];
			// The key must hold at least one byte because key[0] is read on the first pass;
			// shorter keys repeat through the wrap below.
			l_stateindex = (l_stateindex + key[l_keyindex] + stateValue) & 0xff;
			
			final int swapValue = m_state[l_stateindex];
			m_state[l_stateindex] = (byte) (stateValue & 0xff);
			m_state[l_counter] = (byte) (swapValue & 0xff);
			
			l_keyindex++;
			if (l_keyindex >= key.length) {
				l_keyindex = 0;
			}
		}
	}
}
