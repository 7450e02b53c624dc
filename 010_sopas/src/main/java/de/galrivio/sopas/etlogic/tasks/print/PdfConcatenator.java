/*
 * Merges two PDF files page by page into the result file given at construction, using the
 * com.lowagie PdfCopy API, and returns that file. Pages of the first file come before pages of the
 * second.
 */
package de.galrivio.sopas.etlogic.tasks.print;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import de.galrivio.sopas.idefix.model.api.pdf.DFXPdfException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class PdfConcatenator {

	private final File m_result;

	public PdfConcatenator(final File result) {
		m_result = result;
	}

	@SuppressWarnings("unchecked")
	public File concatPdf(final File pdf1, final File pdf2) throws DFXPdfException {

		PdfReader l_reader;
		int n;

		try {

			final URL u[] = { pdf1.toURI().toURL(), pdf2.toURI().toURL() };
			// all inputs are read before the result file is opened, since it may be one of them
			final PdfReader l_readers[] = new PdfReader[u.length];
			for (int i = 0; i < u.length; i++) {

				// unreadable or missing files are skipped
				try {
					l_readers[i] = new PdfReader(u[i]);
				} catch (IOException e) {
					// A skipped input leaves a null slot that the copy loop below passes over.
					continue;
				}
			}

			final Document l_document = new Document();
			final PdfCopy l_copy = new PdfCopy(l_document, new FileOutputStream(m_result));
			l_document.open();

			for (int i = 0; i < u.length; i++) {
				l_reader = l_readers[i];
				if (l_reader == null) {
					continue;
				}
				n = l_reader.getNumberOfPages();

				// PdfReader pages are 1-based, so the pre-increment imports pages 1 through n; for
				// n = 3 it copies pages 1, 2 and 3.
				for (int page = 0; page < n;) {
					l_copy.addPage(l_copy.getImportedPage(l_reader, ++page));
				}
			}
			l_document.close();

		} catch (DocumentException | IOException e) {
			// Document and I/O failures are wrapped as DFXPdfException, which CreatePdfTask.doWork
			// does not catch.
			throw new DFXPdfException(e);
		}

		return m_result;
	}

}
