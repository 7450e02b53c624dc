package de.galrivio.sopas.one.pdfviewer.api;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Simple PDF viewer interface with a simple open function to show the PDF.
 * All PDF-Providers that can show a PDF are needed to implement this interface.
 */
public interface IPdfViewer {

    /**
    * Open specified PDF file. This is specified by the file path.
    * @param pdfPath file path
    * @throws IOException
    */
    public void openPdf(final Path pdfPath) throws IOException;

    /**
    * Open specified PDF file. This is specified by the file path.
    * @param pdfPath file path
    * @throws IOException
    */
    public void openPdf(final Path pdfPath, final String filter) throws IOException;
}
