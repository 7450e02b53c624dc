/*
 * Leaf text element whose style methods return it, so bold().italic() chains.
 */
package de.galrivio.sopas.idefix.model.api.pdf;

public interface IDFXPdfText extends IDFXPdfLeafElement<IDFXPdfText> {

	public String getText();

	IDFXPdfText bold();

	IDFXPdfText italic();

	IDFXPdfText underline();

	IDFXPdfText font(DFXPdfFont font);

}
