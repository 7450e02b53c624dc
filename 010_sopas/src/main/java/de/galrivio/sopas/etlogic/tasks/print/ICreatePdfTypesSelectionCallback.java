/*
 * Lets the user pick PDF types; a null return cancels PDF creation.
 */
package de.galrivio.sopas.etlogic.tasks.print;

import java.util.List;

import javafx.stage.Window;

public interface ICreatePdfTypesSelectionCallback {

	List<IPdfType> handleCreatePdfSelection(Window window, List<IPdfType> pdfTypes);
}
