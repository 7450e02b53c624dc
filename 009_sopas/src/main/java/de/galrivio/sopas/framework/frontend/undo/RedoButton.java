/*
 * Pulldown button that lists the pending redo steps of the view controller's undo manager and
 * redoes every step up to the one the user picks. As a listener on that manager it refills the
 * list on each stack change, and it is enabled only while a significant edit can be redone. A
 * failing redoTo call leads to an error dialog over the parent window. For an
 * ExtCannotRedoException the dialog is worded from the exception's cause, and for any other
 * CannotRedoException it uses a generic text.
 */
package de.galrivio.sopas.framework.frontend.undo;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.undo.edits.ExtCannotRedoException;
import de.galrivio.sopas.framework.frontend.undo.pulldownbutton.PulldownButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoableEdit;

public class RedoButton extends PulldownButton implements IUndoListener
{
   // ***************************************************************
   /**
    * Renders the redo presentation name of the listed edits.
    */
   private static class RedoListCellRenderer extends DefaultListCellRenderer
   {
      // ***************************************************************
      /** {@inheritDoc}
       *
       */
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
         // The list holds the edits themselves, so the default renderer would show their toString;
         // the redo presentation name is passed in as the text instead, and other values render
         // unchanged.
         if (value instanceof UndoableEdit){
            String l_text = ((UndoableEdit)value).getRedoPresentationName();
            return super.getListCellRendererComponent(list, l_text, index, isSelected, cellHasFocus);
         }
         return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      }
   }

   // ***************************************************************
   public RedoButton()
   {
      super(new ImageIcon(FrontendResources.getImage("IMG_REDO")));
      getButton().setToolTipText(Resources.getText("TOOL_REDO_BUTTON_TOOLTIP"));
      getButton().setMargin(new Insets(3, 3, 3, 3));
      // Caps the size at the preferred size so a layout cannot stretch the button.
      setMaximumSize(getPreferredSize());
      getList().setCellRenderer(new RedoListCellRenderer());

      setListLabel(new UndoableEditListLabel(Resources.getText("TOOL_REDO_LIST_LABEL_1")));

      // addUndoListener registers on the manager's delegate, so if a nested manager is in progress
      // at this point, events come from that inner manager.
      ETUndoManager l_undoManager = ViewController.getInstance().getUndoManager();
      l_undoManager.addUndoListener(this);
      // Fills the list and sets the enabled state now, since no event arrives until the stack next
      // changes.
      undoStackChanged(l_undoManager);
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
      // getRedoList keeps only significant edits and starts with the next one to redo, so row 0 is
      // the next redo and each later row goes one step further.
      UndoableEdit[] l_pendingRedos = manager.getRedoList();
      getList().setListData(l_pendingRedos);
      setEnabled(l_pendingRedos.length > 0);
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

      // Row i is the edit at that position in the array set by undoStackChanged; with redos [A, B,
      // C], choosing row 1 redoes A and then B.
      UndoableEdit l_edit = (UndoableEdit)getList().getModel().getElementAt(selectedIndex);

      String l_title = Resources.getText("TOOL_REDO_ERROR_TITLE");

      try{
         // Listeners are notified even when redoTo fails, so the list is refreshed before any
         // dialog shows.
         ViewController.getInstance().getUndoManager().redoTo(l_edit);
      }
      catch (ExtCannotRedoException ex){
         Container l_parentDialog = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getParentWindow();
         String l_message = Resources.getMessage("TOOL_REDO_ERROR_MSG_1", ex.getCause().getLocalizedMessage());
         JOptionPane.showMessageDialog(l_parentDialog, l_message, l_title, JOptionPane.ERROR_MESSAGE);
      }
      catch (CannotRedoException ex){
         Container l_parentDialog = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getParentWindow();
         String l_message = Resources.getMessage("TOOL_REDO_ERROR_MSG_1", Resources.getText("TOOL_UNDO_REDO_UNKNOWN_ERROR"));
         JOptionPane.showMessageDialog(l_parentDialog, l_message, l_title, JOptionPane.ERROR_MESSAGE);
      }
   }
}
