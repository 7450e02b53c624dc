/*
 * Parses a caption with '&' markers into display text, a mnemonic key code and the index where
 * Swing underlines it, then applies all three to a button through applyTo.
 */
package de.galrivio.sopas.utils;

import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;

public class MnemonicInfo {
	private static final char MNEMONIC_MARKER = '&';
	private final String m_newCaption;
	private final int m_mnemonic;
	private final int m_displayMnemonicIndex;

	public MnemonicInfo(String caption) {
		StringBuffer l_tmpCaption = new StringBuffer();
        // KeyEvent.CHAR_UNDEFINED is the "no mnemonic yet" sentinel, and it stays so if no '&'
        // comes before a non-'&' character.
        int l_tmpMnemonic = KeyEvent.CHAR_UNDEFINED;
        int l_tmpDisplayMnemonicIndex = -1;
		boolean l_mark = false; 
		if (caption!=null) {
			// "&&" yields a literal '&'; the first "&x" marks x as the mnemonic
			for (int i = 0; i < caption.length(); i++) {
				char c = caption.charAt(i);
				if (!l_mark) {
					if (c == MNEMONIC_MARKER) {
						l_mark = true;
					} else {
						l_tmpCaption.append(c);
					}
				} else {
					// Only the first marked character becomes the mnemonic, and a later "&x" just
					// drops the '&'. For example, "Save &As" gives caption "Save As", mnemonic 'A'
					// and index 5.
					if (c != MNEMONIC_MARKER && l_tmpMnemonic == KeyEvent.CHAR_UNDEFINED) {
						l_tmpMnemonic = (int)Character.toUpperCase(c);
                        l_tmpDisplayMnemonicIndex = l_tmpCaption.length();
					}
					l_tmpCaption.append(c);
					l_mark = false;
				}
			}

			// A lone '&' at the end leaves l_mark set and is dropped.
			m_newCaption = l_tmpCaption.toString();
		}
		else {
			m_newCaption=null;
		}
		
		m_mnemonic = l_tmpMnemonic;
		m_displayMnemonicIndex = l_tmpDisplayMnemonicIndex;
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

    public <T extends AbstractButton> T applyTo(T button) {
        button.setText(this.getCaption());
        button.setMnemonic(this.getMnemonic());
        button.setDisplayedMnemonicIndex(this.getDisplayedMnemonicIndex());
        // Returns the given button, so the call can be used inline where the button is created.
        return button;
    }

	@Override
	public String toString() {
		return getCaption()+" ("+getMnemonic()+"="+(char)getMnemonic()+", "+getDisplayedMnemonicIndex()+")";
	}

}
