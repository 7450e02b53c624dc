/*
 * Block element filled cell by cell from cells, nested blocks, images or strings.
 */
package de.galrivio.sopas.idefix.model.api.pdf;

public interface IDFXPdfTable extends IDFXPdfBlockElement<IDFXPdfTable> {

	IDFXPdfTable addCell(IDFXPdfCell cell);

	<T extends IDFXPdfBlockElement<T>> IDFXPdfTable addCell(IDFXPdfBlockElement<T> element);

	IDFXPdfTable addCell(IDFXPdfImage image);
	
	IDFXPdfTable addCell(String text);

	/**
	 * Sets per-column widths; the only method here declared to throw DFXPdfException.
	 */
	IDFXPdfTable setWidths(float[] columnWidth) throws DFXPdfException;

}
