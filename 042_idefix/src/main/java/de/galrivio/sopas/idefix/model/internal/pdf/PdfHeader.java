/*
 * Page event that draws a caller-built table on every page, vertically centered in the top margin
 * band.
 */
package de.galrivio.sopas.idefix.model.internal.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

public class PdfHeader extends PdfPageEventHelper {

    private final PdfPTable m_table;
    private final float m_tableHeight;

    public PdfHeader(PdfTable table, float headerWidth) {
	m_table = (PdfPTable) table.getDelegate();
	// The width is locked before the height is read, because the height depends on the laid-out
	// width.
	m_table.setTotalWidth(headerWidth);
	m_table.setLockedWidth(true);
	this.m_tableHeight = m_table.getTotalHeight();
    }

    public float getTableHeight() {
	return m_tableHeight;
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
	// With a top margin of 51 and a table height of 30, the table top lands 40.5 above the content
	// top, putting its middle at 25.5, half the margin.
	m_table.writeSelectedRows(0, -1, document.left(),
		document.top() + (document.topMargin() + m_tableHeight) / 2, writer.getDirectContent());
    }
}
