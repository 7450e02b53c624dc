package de.galrivio.sopas.uiutils;

import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;

/**
 * Describes mnemonics key info.<br>
 * Important: Component specific hot keys are removed!
 * This class is immutable and thread save!
 */
public class MnemonicInfo {
	private final static char MNEMONIC_MARKER = '&';
	private final String m_newCaption;
	private final int m_mnemonic;
	private final int m_displayMnemonicIndex;

	/**
	 * Constructor.
	 * @param caption The String to parse for mnemonic.
	 */
	public MnemonicInfo(String caption) {
		StringBuffer l_tmpCaption = new StringBuffer();
		// CHAR_UNDEFINED and -1 remain when the caption has no mnemonic or is null.
		int l_tmpMnemonic = KeyEvent.CHAR_UNDEFINED;
		int l_tmpDisplayMnemonicIndex = -1;
		boolean l_mark = false;
		
		if (caption != null) {
			for (int i=0;i<caption.length();i++) {
				char c = caption.charAt(i);
				if (!l_mark) {
					if (c == MNEMONIC_MARKER) { // differ between hotkey and "&&" 
						l_mark = true;
					} else {
						l_tmpCaption.append(c);  // default
					}
				} else {
					if ((c != MNEMONIC_MARKER) && (l_tmpMnemonic == KeyEvent.CHAR_UNDEFINED)) {
						l_tmpMnemonic = Character.toUpperCase(c);			// so only first & is counted as mnemonic
						l_tmpDisplayMnemonicIndex = l_tmpCaption.length();
					}

					// add char
					l_tmpCaption.append(c);
					l_mark = false;
				}
			}
		
			m_newCaption = l_tmpCaption.toString();
		} else {
			m_newCaption = null;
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

	/**
	 * Applies this mnemonic information onto given component.
	 * @param <T> Subclass of AbstractButton
	 * @param button Component
	 * @return parameter for In-place operation
	 */
	public <T extends AbstractButton> T applyTo(T button) {
		button.setText(this.getCaption());
		button.setMnemonic(this.getMnemonic());
		button.setDisplayedMnemonicIndex(this.getDisplayedMnemonicIndex());
		return button;
	}

	/**
	 * {@inheritDoc}
	 * Usefull for debug
	 */
	@Override
	public String toString() {
		return this.getCaption()+" ("+this.getMnemonic()+"="+(char)this.getMnemonic()+", "+this.getDisplayedMnemonicIndex()+")";
	}
  	
}
