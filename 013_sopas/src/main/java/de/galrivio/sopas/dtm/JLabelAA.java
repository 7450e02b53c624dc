/*
 * Label that switches on text and shape antialiasing on the Graphics before the normal label
 * painting draws into it. The cast expects a Graphics2D to be passed.
 */
package de.galrivio.sopas.dtm;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * JLabel that paints its text anti-aliased.
 */
class JLabelAA extends JLabel {

	JLabelAA(String text) {
		super(text);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D l_g2 = (Graphics2D) g;
		l_g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		l_g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		super.paintComponent(g);
	}
}
