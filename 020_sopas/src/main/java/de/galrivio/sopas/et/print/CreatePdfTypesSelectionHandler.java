/*
 * Opens the PDF type selection dialog modally and returns the ticked types only when the user
 * confirms with OK.
 */
package de.galrivio.sopas.et.print;

import de.galrivio.sopas.etlogic.tasks.print.ICreatePdfTypesSelectionCallback;
import de.galrivio.sopas.etlogic.tasks.print.IPdfType;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;

import java.util.List;

import javafx.stage.Window;

/**
 * Displays the "Select PDF export" dialog
 */
public class CreatePdfTypesSelectionHandler implements ICreatePdfTypesSelectionCallback
{
   @Override
   public List<IPdfType> handleCreatePdfSelection(Window owner, List<IPdfType> pdfTypes)
   {
      CreatePdfTypesSelectionDialog l_dlg = new CreatePdfTypesSelectionDialog(owner, pdfTypes);
      DialogOption l_dlgOption = l_dlg.showModal();
      if (l_dlgOption == DialogOption.OK)
      {
         return l_dlg.getPdfTypes();
      }
      // Any option other than OK yields null rather than an empty list, so callers can tell a
      // dismissal apart from a selection.
      return null;
   }

}
