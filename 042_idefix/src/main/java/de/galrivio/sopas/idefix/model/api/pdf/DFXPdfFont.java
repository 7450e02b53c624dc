/*
 * Named text styles that a PDF text element can take through font.
 */
package de.galrivio.sopas.idefix.model.api.pdf;

public enum DFXPdfFont {
	HEADER1, HEADER2, HEADER3, STANDARD
}
