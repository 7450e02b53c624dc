package de.galrivio.sopas.utils;

/**
 * Determines the mnemonic and the index for the
 * secondary graphic when displaying a String.
 * Additionally the "&" is deleted.
 * "&&" is translated to "&".
 *
 */
public class MnemonicInfo {
	/**
	 * The ampersand both marks the mnemonic and, doubled, escapes itself: "&&" stays as a single
	 * "&".
	 */
	private static final char MNEMONIC_MARKER = '&';
	private final String m_newCaption;
	private final int m_mnemonic;
	private final int m_displayMnemonicIndex;
	
	public MnemonicInfo(String caption) {
		StringBuffer buffer=new StringBuffer();
		char mnemonic = '\uffff'; // no mnemonic found yet
		int displayMnemonicIndex = -1;
		
		// A trailing single "&" sets state 1 and the loop ends, so that "&" is dropped from the
		// caption.
		int state = 0; // 0: looking for "&", 1: current position is "&"
		
		if (caption != null) {
			for (int i=0; i<caption.length(); i++) {
				char c = caption.charAt(i);
				if (state == 0) {
					if (c == MNEMONIC_MARKER) {
						state = 1;
					}
					else {
						buffer.append(c);
					}
				}
				else {
					// Only the first marked character becomes the mnemonic. For example "Save &As"
					// gives caption "Save As", mnemonic 'A' and index 5.
					if ((c != MNEMONIC_MARKER)&&(mnemonic == '\uffff')) {
						mnemonic = Character.toUpperCase(c);
						// The index points into the caption with the markers removed, not into the
						// input.
						displayMnemonicIndex = buffer.length();
					}
					buffer.append(c);
					state = 0;
				}
			}
			m_newCaption = buffer.toString();
		}
		else {
			m_newCaption = null;
		}
		m_mnemonic = mnemonic;
		m_displayMnemonicIndex = displayMnemonicIndex;
	}

	public String getCaption() {
		return m_newCaption;
	}
	
	public int getMnemonic() {
		return m_mnemonic;
	}
	
	public int getDisplayedMnemonicIndex() {
		return m_displayMnemonicIndex;
	}
	
	public String toString() {
		return getCaption()+
				" ("+getMnemonic()+"="+((char)getMnemonic())+
				", "+getDisplayedMnemonicIndex()+")";		
	}
}
