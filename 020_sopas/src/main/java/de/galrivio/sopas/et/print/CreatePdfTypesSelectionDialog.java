/*
 * Builds a modal dialog whose tree lets the user tick which PDF types to create. The caller passes
 * a flat list in which each device knot or legacy type starts a new top-level item, and each leaf
 * type that follows nests under the most recent one. A hidden checkbox root reflects the state of
 * all children, and the "select all" box is bound to that root. The dialog is valid only while at
 * least one item is ticked. getPdfTypes reads the ticked items and relies on createContent having
 * already filled the tree.
 */
package de.galrivio.sopas.et.print;

import de.galrivio.sopas.etlogic.tasks.print.DeviceKnotType;
import de.galrivio.sopas.etlogic.tasks.print.IPdfLeafType;
import de.galrivio.sopas.etlogic.tasks.print.IPdfType;
import de.galrivio.sopas.etlogic.tasks.print.LegacyPdfType;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.stage.Window;

public class CreatePdfTypesSelectionDialog extends Dialog
{
   private static final ResourceDriver RES =
         ResourceDriver.getResourceDriver(CreatePdfTypesSelectionDialog.class);


   @FXML
   TreeView<IPdfType> pdfTypesTree;
   @FXML
   CheckBox selectAll;


   /**
    * Holds only the items whose values can be returned, meaning legacy items and leaf items; plain
    * device knot items only group leaves and are left out.
    */
   private List<CheckBoxTreeItem<IPdfType>> m_treeItems;
   private List<IPdfType> m_pdfTypes;


   public CreatePdfTypesSelectionDialog(Window owner, List<IPdfType> pdfTypes)
   {
      super(owner, true, true, RES.getString("createpdftypesselection.dialog.title"),
            RES.getString("createpdftypesselection.dialog.titlebar"), 500, 300, 200, 300);
      m_pdfTypes = pdfTypes;
   }


   @Override
   protected Node createContent()
   {
      Node l_content = null;
      try
      {
         // Loading the FXML injects pdfTypesTree and selectAll, so both fields are used only after
         // this call.
         l_content = FXUtil.loadFXML(this).getRoot();
      }
      catch (IOException e)
      {
         throw new RuntimeException("Cannot create CreatePdfTypesSelection dialog", e);
      }

      // Clicking selectAll only toggles between checked and unchecked, but the binding to the root
      // can still put it in the indeterminate state.
      selectAll.setAllowIndeterminate(false);

      // This hidden root is the parent of every device item, so its selected and indeterminate
      // state summarises the whole tree.
      CheckBoxTreeItem<IPdfType> l_root = new CheckBoxTreeItem<>(new DeviceKnotType("root"));

      pdfTypesTree.setRoot(l_root);
      m_treeItems = new ArrayList<>();
      pdfTypesTree.setShowRoot(false);
      pdfTypesTree.setCellFactory(new PdfTypeCheckBoxCellFactory());

      // last added device knot item
      CheckBoxTreeItem<IPdfType> l_currentCkBxDeviceItem = null;

      // For example, [knot A, leaf x, leaf y, legacy L] gives root children A (holding x and y)
      // and L, with m_treeItems = [x, y, L].
      for (IPdfType t : m_pdfTypes)
      {
         // Any type that is neither a knot, a legacy type nor a leaf is skipped.
         if (t instanceof LegacyPdfType || t instanceof DeviceKnotType)
         {
            // add a device knot type to the root
            CheckBoxTreeItem<IPdfType> l_ckBxDeviceItem = new CheckBoxTreeItem<>(t);
            l_currentCkBxDeviceItem = l_ckBxDeviceItem;
            l_ckBxDeviceItem.setExpanded(true);
            l_root.getChildren().add(l_ckBxDeviceItem);

            if (t instanceof LegacyPdfType)
            {
               m_treeItems.add(l_ckBxDeviceItem);
            }
            continue;
         }

         // A leaf attaches to whichever knot or legacy item came last in the input, so the input
         // order defines the grouping.
         if (t instanceof IPdfLeafType)
         {
            // add a pdf type to the last added device knot type
            CheckBoxTreeItem<IPdfType> l_checkBoxTreeItem = new CheckBoxTreeItem<>(t);
            m_treeItems.add(l_checkBoxTreeItem);
            l_currentCkBxDeviceItem.getChildren().add(l_checkBoxTreeItem);
         }
      }

      // bind everything
      bindSelectAll(l_root);
      // OK is allowed when every item is ticked (selected) or only some are (indeterminate), and
      // is blocked when none are.
      validProperty().bind(selectAll.selectedProperty().or(selectAll.indeterminateProperty()));

      return l_content;
   }

   public List<IPdfType> getPdfTypes()
   {
      List<IPdfType> l_pdfTypes = new ArrayList<IPdfType>();
      for (CheckBoxTreeItem<IPdfType> i : m_treeItems)
      {
         if (i.isSelected())
            l_pdfTypes.add(i.getValue());
      }
      return l_pdfTypes;
   }

   /**
    * Because the binding is bidirectional, ticking selectAll ticks every item through the root,
    * and ticking items updates selectAll. The box is hidden and unmanaged when the root is not a
    * CheckBoxTreeItem.
    */
   private void bindSelectAll(TreeItem<IPdfType> root)
   {
      if (root instanceof CheckBoxTreeItem<?>)
      {
         CheckBoxTreeItem<IPdfType> l_root = (CheckBoxTreeItem<IPdfType>) root;
         selectAll.selectedProperty().bindBidirectional(l_root.selectedProperty());
         selectAll.indeterminateProperty().bindBidirectional(l_root.indeterminateProperty());
      }
      FXUtil.setManagedAndVisible(selectAll, root instanceof CheckBoxTreeItem<?>);
   }

}
