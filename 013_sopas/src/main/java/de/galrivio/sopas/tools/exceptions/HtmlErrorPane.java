/*
 * Read-only HTML pane that shows the error summary and the stack trace. It uses a Verdana body
 * rule and paints with antialiasing.
 */
package de.galrivio.sopas.tools.exceptions;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

final class HtmlErrorPane extends JEditorPane {
	
	HtmlErrorPane() {
		
		
		setContentType("text/html");
		setEditorKit(new HTMLEditorKit() {
			@Override
			protected Parser getParser() {
				// Loads the Swing default parser by reflection. Any failure is swallowed and the
				// method returns null.
				try {
					Class<?> c = Class.forName("javax.swing.text.html.parser.ParserDelegator");
					Parser l_defaultParser = (Parser) c.newInstance();
					return l_defaultParser;
				} catch (Throwable e) {
				}
				return null;
			}
		});

		HTMLEditorKit l_kit = (HTMLEditorKit) getEditorKit();

		StyleSheet l_sheet = new StyleSheet();

		l_kit.createDefaultDocument();

		l_sheet.addRule("body {font-family:Verdana}");

		l_kit.setStyleSheet(l_sheet);

		setEditable(false);

	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D l_g2d = (Graphics2D) g;

		// The hint is set on the Graphics before the superclass paints the text, so it applies to
		// this paint pass.
		l_g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		super.paintComponent(g);
	}
	
	
	
	
}
