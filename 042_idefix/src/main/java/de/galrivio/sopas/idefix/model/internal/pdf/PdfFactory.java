/*
 * Entry point that creates the iText-backed PDF documents, builders and elements of this package,
 * returning a fresh object on each call. The createDocument variants build with default margins
 * and return a document that is already open. The builder variants let callers change the margins
 * before building. Elements from this factory belong with documents and cells from it, because
 * those containers cast them to the package's own classes.
 */
package de.galrivio.sopas.idefix.model.internal.pdf;

import de.galrivio.sopas.idefix.binding.api.IDFXDeviceContext;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfCell;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfDocument;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfDocumentBuilder;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfFactory;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfImage;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfParagraph;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfTable;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfText;

import java.io.OutputStream;
import java.net.URL;

/**
 * PDF factory using the iText open source pdf library.
 */
public class PdfFactory implements IDFXPdfFactory {

    private final IDFXDeviceContext m_context;

    public PdfFactory(IDFXDeviceContext dfxDeviceContext) {
	this.m_context = dfxDeviceContext;
    }

    @Override
    public IDFXPdfDocument createDocument(OutputStream stream) {
	return this.createDocumentBuilder(stream).build();
    }

    @Override
    public IDFXPdfDocumentBuilder createDocumentBuilder(OutputStream stream) {
	// Without a header table the builder reserves no header space and registers only the footer
	// event.
	return new PdfDocumentBuilder(stream);
    }

    @Override
    public IDFXPdfDocument createDocument(OutputStream stream, IDFXPdfTable headerTable) {
	return this.createDocumentBuilder(stream, headerTable).build();
    }

    @Override
    public IDFXPdfDocumentBuilder createDocumentBuilder(OutputStream stream, IDFXPdfTable headerTable) {
	return new PdfDocumentBuilder(stream, headerTable);
    }

    @Override
    public IDFXPdfText createText(String text) {
	return new PdfText(text);
    }

    @Override
    public IDFXPdfParagraph createParagraph() {
	return new PdfParagraph();
    }

    @Override
    public IDFXPdfTable createTable(int columns) {
	return new PdfTable(columns);
    }

    @Override
    public IDFXPdfImage createImage(URL imageUrl) {
	return new PdfImage(imageUrl);
    }

    /**
     * Image loading errors surface here as a RuntimeException thrown by PdfImage.
     */
    @Override
    public IDFXPdfImage createImage(byte[] image) {
	return new PdfImage(image);
    }

    @Override
    public IDFXPdfCell createCell() {
	return new PdfCell();
    }

}
