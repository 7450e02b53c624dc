/*
 * Wraps a library PdfPTable behind the IDFXPdfTable API, with a column count fixed at
 * construction. Each addCell overload that takes content builds a new PdfCell, puts the content in
 * it and routes it through addCell(IDFXPdfCell), which passes the cell's PdfPCell delegate to the
 * table.
 */
package de.galrivio.sopas.idefix.model.internal.pdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import de.galrivio.sopas.idefix.model.api.pdf.DFXPdfException;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfBlockElement;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfCell;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfImage;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfTable;

public class PdfTable extends PdfBlockElement<IDFXPdfTable>
        implements IDFXPdfTable {

    private final PdfPTable m_table;

    PdfTable(final int columns) {
        super();

        m_table = new PdfPTable(columns);

        // The table spans the full available width and leaves 12 points below, the same gap a
        // default paragraph leaves.
        m_table.setWidthPercentage(100);

        m_table.setSpacingAfter(12);

    }

    @Override
    public IDFXPdfTable addCell(final IDFXPdfCell cell) {
        // Only PdfCell instances are accepted, since any other implementation makes the cast throw
        // ClassCastException; the cell's delegate must be a PdfPCell.
        final PdfCell l_cell = (PdfCell) cell;

        m_table.addCell((PdfPCell) l_cell.getDelegate());

        return this;
    }

    @Override
    public <T extends IDFXPdfBlockElement<T>> IDFXPdfTable addCell(final IDFXPdfBlockElement<T> blockElement) {
        final PdfCell l_cell = new PdfCell();

        l_cell.add(blockElement);

        addCell(l_cell);

        return this;
    }

    @Override
    public IDFXPdfTable addCell(final IDFXPdfImage image) {
        final PdfCell l_cell = new PdfCell();

        l_cell.add(image);

        addCell(l_cell);

        return this;
    }

    @Override
    public IDFXPdfTable addCell(final String text) {
        final PdfCell l_cell = new PdfCell();

        l_cell.add(text);

        addCell(l_cell);

        return this;
    }

    @Override
    public IDFXPdfTable setWidths(float[] widths) throws DFXPdfException {
        try {
            // The library's DocumentException is rethrown as DFXPdfException, so callers handle
            // only the API exception type.
            m_table.setWidths(widths);

            return this;
        } catch (final DocumentException e) {
            throw new DFXPdfException(e);
        }
    }

    @Override
    protected Element getDelegate() {
        return m_table;
    }

}
