package de.galrivio.sopas.one.pdfviewer.opener;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

/**
 * IPDFOpener implementation for most desktop system. It uses the Desktop class.
 */
class DesktopPDFOpener implements IPDFOpener {

    private final Path m_file;

    /**
     * Initializes a new instance of DesktopPDFOpener.
     * @param file pdf file
     */
    public DesktopPDFOpener(final Path file) {
        m_file = Objects.requireNonNull(file, "file is null");
    }

    @Override
    public void open() throws Exception {
        // check if desktop supported
        if (!Desktop.isDesktopSupported()) {
            // Both Desktop support and the OPEN action are checked first, so callers get an
            // IOException with a readable reason rather than an unchecked exception from Desktop.
            throw new IOException("Unable to open PDF. No desktop support available.");
        }

        // check if opening is supported
        if (!Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            throw new IOException("Unable to open PDF. No desktop support for opening files.");
        }

        // Opens with the system's default application for the file. No anchor can be passed this
        // way.
        Desktop.getDesktop().open(m_file.toFile());
    }
}
