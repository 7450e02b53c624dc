/*
 * Horizontal alignment choices for block elements and images in PDFs.
 */
package de.galrivio.sopas.idefix.model.api.pdf;

public enum DFXPdfTextAligment {
	LEFT, RIGHT, CENTER
}
