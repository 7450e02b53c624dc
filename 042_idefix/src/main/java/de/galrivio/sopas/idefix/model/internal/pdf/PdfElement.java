/*
 * Base of the iText-backed elements; getDelegate hands containers the wrapped iText element.
 */
package de.galrivio.sopas.idefix.model.internal.pdf;

import com.lowagie.text.Element;

import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfElement;

abstract class PdfElement<T extends IDFXPdfElement<T>> implements IDFXPdfElement<T> {

    protected abstract Element getDelegate();
}
