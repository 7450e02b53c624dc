/*
 * Leaf image element whose only setting is horizontal alignment, returned for chaining.
 */
package de.galrivio.sopas.idefix.model.api.pdf;

public interface IDFXPdfImage extends IDFXPdfLeafElement<IDFXPdfImage>{

	IDFXPdfImage setAlignment(DFXPdfTextAligment alignment);
	
}
