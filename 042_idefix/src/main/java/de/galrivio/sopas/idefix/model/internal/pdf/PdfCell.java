/*
 * Wraps an iText PdfPCell so that text, nested block elements and images can be stacked inside one
 * table cell. Content is appended through addElement in call order. Border and padding setters
 * write straight to the wrapped cell, while margin and alignment setters fall back to the
 * inherited defaults and leave the cell unchanged. Every method returns this for chaining.
 */
package de.galrivio.sopas.idefix.model.internal.pdf;

import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;

import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfBlockElement;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfCell;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfElement;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfImage;

public class PdfCell extends PdfBlockElement<IDFXPdfCell> implements IDFXPdfCell {

    private final PdfPCell m_cell = new PdfPCell();

    PdfCell() {
	m_cell.setLeading(12f, 12f);
    }

    @Override
    protected Element getDelegate() {
	return m_cell;
    }

    /**
     * Accepts only elements made by this package, because each one is cast to PdfElement to reach
     * its iText delegate; any other implementation throws ClassCastException.
     */
    private <T extends IDFXPdfElement<T>> void add0(IDFXPdfElement<T> element) {
	final PdfElement<?> l_element = (PdfElement<?>) element;
	m_cell.addElement(l_element.getDelegate());
    }

    @Override
    public <T extends IDFXPdfBlockElement<T>> IDFXPdfCell add(IDFXPdfBlockElement<T> element) {
	add0(element);
	return this;
    }

    @Override
    public IDFXPdfCell add(IDFXPdfImage image) {
	add0(image);
	return this;
    }

    @Override
    public IDFXPdfCell add(String text) {
	// Each string becomes its own paragraph with 12 point leading and 4 points of space after it,
	// so two add calls stack as two lines separated by a small gap.
	final Paragraph l_paragraph = new Paragraph(12f, text);
	l_paragraph.setSpacingBefore(0f);
	l_paragraph.setSpacingAfter(4f);
	m_cell.addElement(l_paragraph);
	return this;
    }

    @Override
    public IDFXPdfCell setBorderWidthLeft(float borderWidthLeft) {
	m_cell.setBorderWidthLeft(borderWidthLeft);
	return this;
    }

    @Override
    public IDFXPdfCell setBorderWidthRight(float borderWidthRight) {
	m_cell.setBorderWidthRight(borderWidthRight);
	return this;
    }

    @Override
    public IDFXPdfCell setBorderWidthBottom(float borderWidthBottom) {
	m_cell.setBorderWidthBottom(borderWidthBottom);
	return this;
    }

    @Override
    public IDFXPdfCell setBorderWidthTop(float borderWidthTop) {
	m_cell.setBorderWidthTop(borderWidthTop);
	return this;
    }

    @Override
    public IDFXPdfCell setPaddingTop(float paddingTop) {
	m_cell.setPaddingTop(paddingTop);
	return this;
    }

    @Override
    public IDFXPdfCell setPaddingBottom(float paddingBottom) {
	m_cell.setPaddingBottom(paddingBottom);
	return this;
    }

    @Override
    public IDFXPdfCell setPaddingRight(float paddingRight) {
	m_cell.setPaddingRight(paddingRight);
	return this;
    }

    @Override
    public IDFXPdfCell setPaddingLeft(float paddingLeft) {
	m_cell.setPaddingLeft(paddingLeft);
	return this;
    }

}
