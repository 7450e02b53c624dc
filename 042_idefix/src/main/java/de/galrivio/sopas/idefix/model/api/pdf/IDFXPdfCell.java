/*
 * Table cell that is itself a block element and holds nested block elements, images or plain text,
 * with per-side border widths; each method returns the cell for chaining.
 */
package de.galrivio.sopas.idefix.model.api.pdf;

public interface IDFXPdfCell extends IDFXPdfBlockElement<IDFXPdfCell> {

	<T extends IDFXPdfBlockElement<T>> IDFXPdfCell add(IDFXPdfBlockElement<T> element);

	IDFXPdfCell add(IDFXPdfImage image);

	IDFXPdfCell add(String text);

	IDFXPdfCell setBorderWidthLeft(float borderWidthLeft);

	IDFXPdfCell setBorderWidthRight(float borderWidthRight);

	IDFXPdfCell setBorderWidthBottom(float borderWidthBottom);

	IDFXPdfCell setBorderWidthTop(float borderWidthTop);

}
