/*
 * Holds one fixed string and renders it as a library Chunk. The bold, italic and underline calls
 * set flags, and font picks a Helvetica size. Every such call rebuilds the Chunk from the text,
 * the current font and all the flags. getDelegate returns whichever Chunk was built last.
 */
package de.galrivio.sopas.idefix.model.internal.pdf;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;

import de.galrivio.sopas.idefix.model.api.pdf.DFXPdfFont;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfLeafElement;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfText;

import java.awt.Color;

public class PdfText extends PdfElement<IDFXPdfLeafElement<IDFXPdfText>>
		implements IDFXPdfText {

	private final String m_text;

	private boolean m_bold = false;

	private boolean m_italic = false;

	private boolean m_underline = false;

	/**
	 * The text starts in 12-point black Helvetica, the same font that STANDARD selects.
	 */
	private Font m_font = FontFactory.getFont("Helvetica", 12, Color.BLACK);

	private Chunk m_chunk = null;

	public PdfText(final String text) {
		super();

		m_text = text;
		m_chunk = new Chunk(m_text);

	}

	@Override
	protected Chunk getDelegate() {
		// Unstyled chunk until font or a style method has run once.
		return m_chunk;
	}

	@Override
	public String getText() {
		return m_text;
	}

	@Override
	public final IDFXPdfText bold() {
		m_bold = true;

		updateChunk();

		return this;
	}

	@Override
	public final IDFXPdfText italic() {
		m_italic = true;

		updateChunk();

		return this;
	}

	@Override
	public final IDFXPdfText underline() {
		m_underline = true;

		updateChunk();

		return this;
	}

	@Override
	public final IDFXPdfText font(DFXPdfFont font) {
		// A null font throws NullPointerException at this switch; HEADER1 to HEADER3 give 20, 16
		// and 14 points, and STANDARD or any other constant gives 12.
		switch (font) {
			case HEADER1:
				m_font = FontFactory.getFont("Helvetica", 20, Color.BLACK);
			break;
			case HEADER2:
				m_font = FontFactory.getFont("Helvetica", 16, Color.BLACK);
			break;
			case HEADER3:
				m_font = FontFactory.getFont("Helvetica", 14, Color.BLACK);
			break;
			case STANDARD:
			default:
				m_font = FontFactory.getFont("Helvetica", 12, Color.BLACK);
			break;
		}

		updateChunk();

		return this;
	}

	private void updateChunk() {
		// Each rebuild creates a new Chunk, so a paragraph that already took the old one keeps it;
		// style the text before adding it.
		m_chunk = new Chunk(m_text);

		// The style is reset and rebuilt from the flags, so the flags survive a font change:
		// bold() then font(HEADER2) still yields bold 16-point text. No method ever clears a flag.
		m_font.setStyle(Font.NORMAL);

		if (m_bold) {
			m_font.setStyle(m_font.getStyle() | Font.BOLD);
		}
		if (m_italic) {
			m_font.setStyle(m_font.getStyle() | Font.ITALIC);
		}
		if (m_underline) {
			m_font.setStyle(m_font.getStyle() | Font.UNDERLINE);
		}

		m_chunk.setFont(m_font);
	}

}
