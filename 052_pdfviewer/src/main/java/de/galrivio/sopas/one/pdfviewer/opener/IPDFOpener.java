package de.galrivio.sopas.one.pdfviewer.opener;

/**
 * Functional interface for non default PDF opener strategies.
 * Each typ of system has its own way to open a pdf file.
 */
@FunctionalInterface
public interface IPDFOpener {

    /**
     * Open pdf file.
     * @throws Exception any exception from system level during standard methods to open pdf file.
     */
    void open() throws Exception;
}
