package de.galrivio.sopas.one.pdfviewer.provider;

import de.galrivio.sopas.one.pdfviewer.api.IPdfViewer;
import de.galrivio.sopas.one.pdfviewer.opener.PDFOpenerFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens pdf file with system default application for pdf files.  
 */
public class PdfViewer implements IPdfViewer {

    private static final Logger LOG = Logger.getLogger(PdfViewer.class.getName());
    private static final String PDF_FILE_EXTENSION = "pdf";

    private final PDFOpenerFactory m_provider;

    /**
     * Initializes a new instance of PdfViewer.
     */
    public PdfViewer() {
        this(new PDFOpenerFactory());
    }

    /**
     * Initializes a new instance of PdfViewer.
     * @param provider the opener factory
     */
    public PdfViewer(final PDFOpenerFactory provider) {
        m_provider = Objects.requireNonNull(provider, "provider is null");
    }

    @Override
    public void openPdf(final Path file) throws IOException {
        ensurePdfAvailable(file);

        try {
            // A null anchor makes the factory always return the desktop opener.
            m_provider.newOpener(file, null).open();
        } catch (IOException e) {
            LOG.log(Level.FINEST, e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Failed to open PDF: " + e.getMessage());
            LOG.log(Level.FINE, "Failed to open PDF!", e);
            throw new IOException(e);
        }
    }

    @Override
    public void openPdf(final Path file, final String anchor) throws IOException {
        // The file is checked here and again by the fallback call below.
        ensurePdfAvailable(file);

        try {
            m_provider.newOpener(file, anchor).open();
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Failed to open PDF with anchor: " + e.getMessage());
            LOG.log(Level.FINE, "Failed to open PDF with anchor!", e);
            LOG.log(Level.INFO, "Try to open PDF without anchor!");

            openPdf(file);
        }
    }

    /**
     * Preconditions for opening: the path is non-null, exists, is not a directory, is readable and
     * has a name ending in ".pdf" (any case). A null path throws NullPointerException rather than IOException.
     */
    private void ensurePdfAvailable(final Path file) throws IOException {
        Objects.requireNonNull(file, "file is null");

        // check if file available
        if (Files.notExists(file) || Files.isDirectory(file)) {
            throw new IOException("File not found!");
        }

        // check if file can be read
        if (!Files.isReadable(file)) {
            throw new IOException("File not readable!");
        }

        // check file format extension
        if (!file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith("." + PDF_FILE_EXTENSION)) {
            throw new IOException("Unknown file format!");
        }
    }
}
