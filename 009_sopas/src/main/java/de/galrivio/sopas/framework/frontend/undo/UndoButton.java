/*
 * Pulldown button that lists the steps the view controller's undo manager can undo, newest first,
 * and undoes every step down to the one the user picks. As a listener on that manager it rebuilds
 * the list on each stack change, and it is enabled only while a significant edit can be undone. A
 * failing undoTo call leads to an error dialog over the parent window. For an
 * ExtCannotUndoException the dialog is worded from the exception's cause, and for any other
 * CannotUndoException it uses a generic text.
 */
package de.galrivio.sopas.framework.frontend.undo;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.undo.edits.ExtCannotUndoException;
import de.galrivio.sopas.framework.frontend.undo.pulldownbutton.PulldownButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

public class UndoButton extends PulldownButton implements IUndoListener
{
   // ***************************************************************
   /**
    * Renders the undo presentation name of the listed edits.
    */
   private static class UndoListCellRenderer extends DefaultListCellRenderer
   {
      // ***************************************************************
      /** {@inheritDoc}
       *
       */
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
         // Shows the undo presentation name of an edit instead of its toString; other values pass
         // through as they are.
         if (value instanceof UndoableEdit){
            String l_text = ((UndoableEdit)value).getUndoPresentationName();
            return super.getListCellRendererComponent(list, l_text, index, isSelected, cellHasFocus);
         }
         return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      }
   }

   // ***************************************************************
   /** Constructor
    */
   public UndoButton()
   {
      super(new ImageIcon(FrontendResources.getImage("IMG_UNDO")));
      getButton().setToolTipText(Resources.getText("TOOL_UNDO_BUTTON_TOOLTIP"));
      getButton().setMargin(new Insets(3, 3, 3, 3));
      setMaximumSize(getPreferredSize());
      getList().setCellRenderer(new UndoListCellRenderer());

      setListLabel(new UndoableEditListLabel(Resources.getText("TOOL_UNDO_LIST_LABEL_1")));

      // Registers first and then fills the list once, so the button matches the current stack
      // before any change event arrives; if a nested manager is in progress, the listener lands on
      // that delegate.
      ViewController.getInstance().getUndoManager().addUndoListener(this);
      undoStackChanged(ViewController.getInstance().getUndoManager());
   }

   // ***************************************************************
   // Methods of interface IUndoListener
   // ***************************************************************
   // ***************************************************************
   /** {@inheritDoc}
    *
    */
   @Override
   public void undoStackChanged(ETUndoManager manager)
   {
      // getUndoList returns the significant edits oldest first, ending with the next one to undo.
      UndoableEdit[] l_pendingUndos = manager.getUndoList();

      // invert list
      UndoableEdit[] l_invertedUndos = new UndoableEdit[l_pendingUndos.length];

      // Element i goes to position length-1-i: for [A, B, C], A lands at 2 and C at 0, so row 0 is
      // the next undo.
      for (int i = 0; i < l_pendingUndos.length; i++){
         l_invertedUndos[l_pendingUndos.length - (i+1)] = l_pendingUndos[i];
      }

      getList().setListData(l_invertedUndos);
      setEnabled(l_pendingUndos.length > 0);
   }

   // ***************************************************************
   // Methods of super class
   // ***************************************************************
   // ***************************************************************
   /** {@inheritDoc}
    *
    */
   @Override
   protected void fireSelected(int selectedIndex)
   {
      super.fireSelected(selectedIndex);

      // Row i is the (i+1)-th newest edit; choosing row 1 of the list C, B, A undoes C and then B.
      UndoableEdit l_edit = (UndoableEdit)getList().getModel().getElementAt(selectedIndex);

      String l_title = Resources.getText("TOOL_UNDO_ERROR_TITLE");

      try{
         // Listeners are notified even when undoTo fails, so the list is current by the time the
         // dialog appears.
         ViewController.getInstance().getUndoManager().undoTo(l_edit);
      }
      catch (ExtCannotUndoException ex){
         Container l_parentDialog = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getParentWindow();
         String l_message = Resources.getMessage("TOOL_UNDO_ERROR_MSG_1", ex.getCause().getLocalizedMessage());
         JOptionPane.showMessageDialog(l_parentDialog, l_message, l_title, JOptionPane.ERROR_MESSAGE);
      }
      catch (CannotUndoException ex){
         Container l_parentDialog = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getParentWindow();
         String l_message = Resources.getMessage("TOOL_UNDO_ERROR_MSG_1", Resources.getText("TOOL_UNDO_REDO_UNKNOWN_ERROR"));
         JOptionPane.showMessageDialog(l_parentDialog, l_message, l_title, JOptionPane.ERROR_MESSAGE);
      }
   }
}
