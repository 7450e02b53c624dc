/*
 * Base for block-level PDF elements that gives every alignment, margin and padding setter a
 * default body, which returns this cast to T without touching any iText object. Fluent chains
 * therefore keep their concrete type. Subclasses such as PdfCell override the setters they can map
 * onto their iText delegate.
 */
package de.galrivio.sopas.idefix.model.internal.pdf;

import de.galrivio.sopas.idefix.model.api.pdf.DFXPdfTextAligment;
import de.galrivio.sopas.idefix.model.api.pdf.DFXPdfVerticalAlignment;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfBlockElement;

abstract class PdfBlockElement<T extends IDFXPdfBlockElement<T>> extends PdfElement<IDFXPdfBlockElement<T>> implements IDFXPdfBlockElement<T> {

	/**
	 * The unchecked cast holds only while each subclass binds T to the interface it implements, as
	 * PdfCell does with IDFXPdfCell.
	 */
	@Override
	public T setTextAlignment(DFXPdfTextAligment alignment) {
		// NOP
		return (T) this;
	}

	@Override
	public T setMarginLeft(float marginLeft) {
		// NOP
		return (T) this;
	}

	@Override
	public T setMarginRight(float marginRight) {
		// NOP
		return (T) this;
	}

	@Override
	public T setMarginTop(float marginTop) {
		// NOP
		return (T) this;
	}

	@Override
	public T setMarginBottom(float marginBottom) {
		// NOP
		return (T) this;
	}

	@Override
	public T setPaddingLeft(float paddingLeft) {
		// NOP
		return (T) this;
	}

	@Override
	public T setPaddingRight(float paddingRight) {
		// NOP
		return (T) this;
	}

	@Override
	public T setPaddingTop(float paddingTop) {
		// NOP
		return (T) this;
	}

	@Override
	public T setPaddingBottom(float paddingBottom) {
		// NOP
		return (T) this;
	}

	@Override
	public T setVerticalAlignment(DFXPdfVerticalAlignment alignment) {
		// NOP
		return (T) this;
	}

}
