/*
 * Empty marker root of the PDF element hierarchy, typed by its concrete subtype.
 */
package de.galrivio.sopas.idefix.model.api.pdf;

public interface IDFXPdfElement<T extends IDFXPdfElement<T>> {

}
