/*
 * Output document that block elements and images are appended to, with getters for page size and
 * the four margins to size content against. Being Closeable, it suits try-with-resources.
 */
package de.galrivio.sopas.idefix.model.api.pdf;

import java.io.Closeable;
import java.util.List;

public interface IDFXPdfDocument extends Closeable {

	<T extends IDFXPdfBlockElement<T>> IDFXPdfDocument add(IDFXPdfBlockElement<T> element);

	<T extends IDFXPdfBlockElement<T>> IDFXPdfDocument addAll(List<IDFXPdfBlockElement<T>> element);

	float getMarginBottom();

	float getMarginRight();

	float getMarginTop();

	float getMarginLeft();

	float getPageHeight();

	float getPageWidth();

	IDFXPdfDocument add(IDFXPdfImage image);

}
