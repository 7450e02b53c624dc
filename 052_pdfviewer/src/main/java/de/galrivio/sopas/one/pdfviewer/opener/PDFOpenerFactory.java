package de.galrivio.sopas.one.pdfviewer.opener;

import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides the best PDF opener implementation for current OS.
 */
public class PDFOpenerFactory {

    private static final Logger LOG = Logger.getLogger(PDFOpenerFactory.class.getName());

    /**
     * Creates a new instance of IPDFOpener for current OS.
     * @param pdfFile pdf file
     * @param anchor optional anchor for PDF (a specific page)
     * @return IPDFOpener instance
     */
    public IPDFOpener newOpener(final Path pdfFile, final String anchor) {

        // A null or empty anchor skips OS detection, so the desktop opener is always returned.
        if (anchor != null && !anchor.isEmpty()) {

            // The empty default avoids null. Lower-casing makes the substring checks
            // case-insensitive, so "Windows 10" matches "windows".
            String l_osName = System.getProperty("os.name", "").toLowerCase();

            if (l_osName == null || l_osName.isEmpty()) {
                LOG.log(Level.WARNING, "Unable to detect OS name!");
            } else {
                if (l_osName.contains("linux")) {
                    // TODO - Linux
                } else if (l_osName.contains("windows")) {
                    return new WindowsPDFOpener(pdfFile, anchor);
                } else if (l_osName.contains("solaris") || l_osName.contains("sunos")) {
                    // TODO - Solaris
                } else if (l_osName.contains("mac os") || l_osName.contains("macos")) {
                    // TODO - Mac OS
                } else if (l_osName.contains("darwin")) {
                    // TODO - Darwin Mac
                }

                // Reached for every detected OS except Windows, so the anchor is dropped there.
                LOG.log(Level.INFO, "No strategy for opening PDF with anchor on OS: "
                        + l_osName + "! "
                        + "Falling back to opening PDF without anchor!");
            }
        }

        // Also returned when the OS name is empty or no anchor was given.
        return new DesktopPDFOpener(pdfFile);
    }
}
