/*
 * Supplies tree cells that show each PDF type's name as the cell text, next to a checkbox. Each
 * cell also gets a CSS id built from that name with special characters replaced.
 */
package de.galrivio.sopas.et.print;

import de.galrivio.sopas.etlogic.tasks.print.IPdfType;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.CheckBoxTreeCell;
import javafx.util.Callback;

/**
 * Provides the TreeCell for the TreeView from the Select PDF export dialog.
 */
public class PdfTypeCheckBoxCellFactory implements Callback<TreeView<IPdfType>, TreeCell<IPdfType>>
{
   @Override
   public TreeCell<IPdfType> call(TreeView<IPdfType> treeView)
   {
      return new CheckBoxTreeCell<IPdfType>()
      {
         @Override
         public void updateItem(IPdfType item, boolean empty)
         {
            super.updateItem(item, empty);
            // Id and text are set only for filled cells. Empty cells are left to the default
            // CheckBoxTreeCell update.
            if (item != null && !empty)
            {
               // The id has the form "CheckBoxTreeCell-" followed by the cleaned name, so two
               // types with the same name get the same id.
               setId(CheckBoxTreeCell.class.getSimpleName() + "-" + FXUtil.replaceSpecialCSSCharacters(item.getName()));
               setText(item.getName());
            }
         }
      };
   }
}
