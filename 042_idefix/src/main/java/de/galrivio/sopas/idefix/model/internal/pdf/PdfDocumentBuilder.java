/*
 * Collects margins and an optional header table, then build creates an iText document on the
 * target stream, registers the header and footer page events and opens it. The margin setters only
 * record values, so they must be called before build, which reads them once.
 */
package de.galrivio.sopas.idefix.model.internal.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.RectangleReadOnly;
import com.lowagie.text.Utilities;
import com.lowagie.text.pdf.PdfWriter;

import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfDocument;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfDocumentBuilder;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfTable;

import java.io.OutputStream;

class PdfDocumentBuilder implements IDFXPdfDocumentBuilder {

    private static final Rectangle PAGESIZE;

    static {
	// Takes the smaller of A4 and Letter in each dimension, 595 by 792 points, so the page fits on
	// either paper.
	float l_pageWidth = Math.min(PageSize.A4.getWidth(), PageSize.LETTER.getWidth());
	float l_pageHeight = Math.min(PageSize.A4.getHeight(), PageSize.LETTER.getHeight());
	PAGESIZE = new RectangleReadOnly(l_pageWidth, l_pageHeight);
    }

    /**
     * Margins are in points; 20 mm is about 56.7 points.
     */
    private final static float DEFAULT_MARGIN_LEFT = Utilities.millimetersToPoints(20.0F);
    private final static float DEFAULT_MARGIN_TOP = Utilities.millimetersToPoints(7.5F);
    private final static float DEFAULT_MARGIN_RIGHT = Utilities.millimetersToPoints(20.0F);
    private final static float DEFAULT_MARGIN_BOTTOM = Utilities.millimetersToPoints(9.0F);

    private final OutputStream m_target;
    private float m_marginLeft = DEFAULT_MARGIN_LEFT;
    private float m_marginTop = DEFAULT_MARGIN_TOP;
    private float m_marginRight = DEFAULT_MARGIN_RIGHT;
    private float m_marginBottom = DEFAULT_MARGIN_BOTTOM;
    private IDFXPdfTable m_headerTable;

    PdfDocumentBuilder(OutputStream target) {
	this(target, null);
    }

    PdfDocumentBuilder(OutputStream target, IDFXPdfTable headerTable) {
	m_target = target;
	m_headerTable = headerTable;
    }

    @Override
    public PdfDocumentBuilder marginLeft(float value) {
	m_marginLeft = value;
	return this;
    }

    @Override
    public PdfDocumentBuilder marginTop(float value) {
	m_marginTop = value;
	return this;
    }

    @Override
    public PdfDocumentBuilder marginRight(float value) {
	m_marginRight = value;
	return this;
    }

    @Override
    public PdfDocumentBuilder marginBottom(float value) {
	m_marginBottom = value;
	return this;
    }

    @Override
    public IDFXPdfDocument build() {
	try {
	    PdfHeader l_headerEvent = null;
	    final Document l_document = new Document(PAGESIZE, m_marginLeft, m_marginRight, m_marginTop, m_marginBottom);

	    if (m_headerTable != null) {
		// The header width is the text width between the margins; with the default margins that is
		// 595 − 2 × 56.7 ≈ 481.9 points.
		l_headerEvent = new PdfHeader((PdfTable) m_headerTable, l_document.right() - l_document.left());
	    }

	    final PdfWriter l_writer = PdfWriter.getInstance(l_document, m_target);

	    float l_headerHeight = 0.0f;
	    if (m_headerTable != null) {
		l_writer.setPageEvent(l_headerEvent);
		l_headerHeight = l_headerEvent.getTableHeight();
	    }

	    l_writer.setUserunit(1.0f);

	    final PdfFooter l_footerPageEvent = new PdfFooter();
	    // Grows the top and bottom margins by the header height and the footer reservation so body
	    // text stays clear of them. This must happen before open so the first page uses them; for
	    // example, the default bottom margin becomes about 25.5 + 40 = 65.5 points.
	    l_document.setMargins(m_marginLeft, m_marginRight, m_marginTop + l_headerHeight,
		    m_marginBottom + l_footerPageEvent.getTableHeight());

	    l_document.addCreationDate();
	    // The writer keeps this event as well as the header event registered earlier, so both run
	    // on every page.
	    l_writer.setPageEvent(l_footerPageEvent);
	    l_document.open();
	    return new PdfDocument(l_writer, l_document);
	} catch (DocumentException e) {
	    throw new RuntimeException();
	}
    }

}
