/*
 * Creates documents bound to an output stream, either directly or through a margin builder, and
 * optionally seeded with a table. It also creates the text, paragraph, table, image and cell
 * elements that go into them.
 */
package de.galrivio.sopas.idefix.model.api.pdf;

import java.io.OutputStream;
import java.net.URL;

public interface IDFXPdfFactory {
	IDFXPdfDocument createDocument(OutputStream outputStream);

	IDFXPdfDocumentBuilder createDocumentBuilder(OutputStream outputStream);
	
	IDFXPdfDocument createDocument(OutputStream outputStream, IDFXPdfTable element);

	IDFXPdfDocumentBuilder createDocumentBuilder(OutputStream outputStream, IDFXPdfTable element);

	IDFXPdfText createText(String text);

	IDFXPdfParagraph createParagraph();

	IDFXPdfTable createTable(int numColumns);

	IDFXPdfImage createImage(URL url);

	IDFXPdfImage createImage(byte[] imageBytes);
	
	IDFXPdfCell createCell();
}
