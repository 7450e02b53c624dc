/*
 * Block element that collects plain strings and leaf elements such as styled text or images; each
 * add returns the paragraph.
 */
package de.galrivio.sopas.idefix.model.api.pdf;

import java.util.List;

public interface IDFXPdfParagraph extends IDFXPdfBlockElement<IDFXPdfParagraph> {

	IDFXPdfParagraph add(String text);

	<T extends IDFXPdfLeafElement<T>> IDFXPdfParagraph add(IDFXPdfLeafElement<T> rect);

	<T extends IDFXPdfLeafElement<T>> IDFXPdfParagraph addAll(List<T> elements);

}
