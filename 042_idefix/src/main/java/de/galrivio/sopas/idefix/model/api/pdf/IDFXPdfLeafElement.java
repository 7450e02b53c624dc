/*
 * Marker for inline content such as text and images, as opposed to block elements.
 */
package de.galrivio.sopas.idefix.model.api.pdf;

public interface IDFXPdfLeafElement<T extends IDFXPdfLeafElement<T>> extends IDFXPdfElement<IDFXPdfLeafElement<T>>{

}
