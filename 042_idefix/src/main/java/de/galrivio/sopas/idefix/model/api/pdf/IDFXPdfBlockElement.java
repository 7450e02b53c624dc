/*
 * Shared margin, padding and alignment setters for PDF block elements. The self-referencing T
 * makes each setter return the concrete type, so createCell().setMarginTop(2f).setPaddingLeft(1f)
 * is still an IDFXPdfCell and cell-only calls such as setBorderWidthTop stay reachable.
 */
package de.galrivio.sopas.idefix.model.api.pdf;

public interface IDFXPdfBlockElement<T extends IDFXPdfBlockElement<T>>  extends IDFXPdfElement<IDFXPdfBlockElement<T>>{

	T setMarginLeft(float marginLeft);

	T setMarginRight(float marginRight);

	T setMarginTop(float marginTop);

	T setMarginBottom(float marginBottom);

	T setPaddingLeft(float paddingLeft);

	T setPaddingRight(float paddingRight);

	T setPaddingTop(float paddingTop);

	T setPaddingBottom(float paddingBottom);

	T setVerticalAlignment(DFXPdfVerticalAlignment verticalAlignment);

	T setTextAlignment(DFXPdfTextAligment textalignment);

}
