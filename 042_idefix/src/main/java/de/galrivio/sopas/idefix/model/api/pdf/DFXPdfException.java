/*
 * Checked exception of the PDF API, declared by IDFXPdfTable.setWidths; its four constructors pass
 * message and cause straight to Exception.
 */
package de.galrivio.sopas.idefix.model.api.pdf;

public class DFXPdfException extends Exception {

    public DFXPdfException() {
        super();
    }

    public DFXPdfException(String message, Throwable cause) {
        super(message, cause);
    }

    public DFXPdfException(String message) {
        super(message);
    }

    public DFXPdfException(Throwable cause) {
        super(cause);
    }
}
