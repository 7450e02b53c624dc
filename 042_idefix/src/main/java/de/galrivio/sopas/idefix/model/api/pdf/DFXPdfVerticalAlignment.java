/*
 * Vertical alignment choices for block elements such as cells and paragraphs.
 */
package de.galrivio.sopas.idefix.model.api.pdf;

public enum DFXPdfVerticalAlignment {
	TOP, MIDDLE, BOTTOM
}
