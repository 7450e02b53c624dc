/*
 * Thin wrapper over an opened iText Document and its PdfWriter, as PdfDocumentBuilder produces
 * them. Elements are appended to the document flow in call order. The getters read page size and
 * margins back from the document, so the margins include any header and footer space the builder
 * reserved.
 */
package de.galrivio.sopas.idefix.model.internal.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;

import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfBlockElement;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfDocument;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfImage;

import java.io.IOException;
import java.util.List;

final class PdfDocument implements IDFXPdfDocument {

    private Document m_document;
    private PdfWriter m_writer;

    PdfDocument(PdfWriter pdfWriter, Document document) {
	m_writer = pdfWriter;
	m_document = document;
    }

    @Override
    public void close() throws IOException {
	// The document is closed first; this ends the last page and runs the page events' close
	// handling, such as the footer's page total.
	m_document.close();
	m_writer.close();
    }

    @Override
    public IDFXPdfDocument add(IDFXPdfImage image) {

	// iText's checked DocumentException is rethrown unchecked with the cause attached.
	try {
	    m_document.add(((PdfElement<?>) image).getDelegate());
	    return this;
	} catch (DocumentException e) {
	    throw new RuntimeException(e);
	}
    }

    @Override
    public <T extends IDFXPdfBlockElement<T>> IDFXPdfDocument add(IDFXPdfBlockElement<T> element) {
	try {
	    m_document.add(((PdfElement<?>) element).getDelegate());
	    return this;
	} catch (DocumentException e) {
	    throw new RuntimeException(e);
	}
    }

    @Override
    public <T extends IDFXPdfBlockElement<T>> IDFXPdfDocument addAll(List<IDFXPdfBlockElement<T>> elements) {
	// Adds in list order; if one add throws, the earlier elements stay in the document.
	elements.forEach(element -> this.add(element));
	return this;
    }

    @Override
    public float getPageWidth() {
	return m_document.getPageSize().getWidth();
    }

    @Override
    public float getPageHeight() {
	return m_document.getPageSize().getHeight();
    }

    @Override
    public float getMarginLeft() {
	return m_document.leftMargin();
    }

    @Override
    public float getMarginTop() {
	return m_document.topMargin();
    }

    @Override
    public float getMarginRight() {
	return m_document.rightMargin();
    }

    @Override
    public float getMarginBottom() {
	return m_document.bottomMargin();
    }

}
