/*
 * Page event that stamps a one-row footer on each page: a creation timestamp, a localized page
 * indicator, and a small template. The template is created in onOpenDocument, drawn by reference
 * on every page, and only receives the total page count in onCloseDocument. Because of this, the
 * events must run in that order on a single writer.
 */
package de.galrivio.sopas.idefix.model.internal.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.galrivio.sopas.resources.ResourceDriver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Logger;

public class PdfFooter extends PdfPageEventHelper {

    private static final Logger LOG = Logger.getLogger(PdfFooter.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(PdfFooter.class);

    private static final int ms_cellHeight = 20;

    /**
     * Captured once per footer instance, so every page shows the same time.
     */
    private String m_date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    private PdfTemplate m_totalPdfTemplate;

    public float getTableHeight() {
	// The builder adds 2 × 20 = 40 points to the bottom margin, while the written row itself is 20
	// points high.
	return 2 * ms_cellHeight;
    }

    @Override
    public void onOpenDocument(PdfWriter pdfWriter, Document document) {
	m_totalPdfTemplate = pdfWriter.getDirectContent().createTemplate(30, 16);
    }

    @Override
    public void onEndPage(PdfWriter pdfWriter, Document document) {

	final PdfPTable l_table = new PdfPTable(3);
	try {
	    // Relative widths 24:24:2 give 48%, 48% and 4% of the text width; the last cell holds the
	    // page-total template.
	    l_table.setWidths(new int[] { 24, 24, 2 });
	    l_table.setTotalWidth(document.right() - document.left());
	    l_table.setLockedWidth(true);
	    l_table.getDefaultCell().setFixedHeight(ms_cellHeight);
	    l_table.getDefaultCell().setBorder(Rectangle.TOP);
	    l_table.addCell(m_date);
	    l_table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
	    final String l_pageIndicator = RES.getMessage("pdf.footer", pdfWriter.getPageNumber());
	    l_table.addCell(l_pageIndicator);
	    final PdfPCell l_cell = new PdfPCell(Image.getInstance(m_totalPdfTemplate));
	    l_cell.setBorder(Rectangle.TOP);
	    l_table.addCell(l_cell);

	    // Writes row 0 only, with its top at the lower content edge, so it sits in the reserved
	    // bottom margin.
	    l_table.writeSelectedRows(0, 1, document.left(), document.bottom(), pdfWriter.getDirectContent());

	} catch (DocumentException e) {
	    LOG.warning("Unable to write Footer to PDF.");
	}
    }

    @Override
    public void onCloseDocument(PdfWriter pdfWriter, Document document) {
	// At close the writer's page number already points past the last page, hence the minus one.
	ColumnText.showTextAligned(m_totalPdfTemplate, Element.ALIGN_LEFT,
		new Phrase(String.valueOf(pdfWriter.getPageNumber() - 1)), 2, 2, 0);
    }
}
