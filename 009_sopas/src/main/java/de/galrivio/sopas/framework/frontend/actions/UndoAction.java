/*
 * Undo command that stays enabled only while the shared undo manager has something to undo, and on
 * invocation undoes the latest edit. The constructor registers it as a listener on that manager,
 * so undoStackChanged keeps the enabled state in step with the stack. A failed undo is reported in
 * an error dialog instead of being thrown.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.control.api.DAActionPolicy;
import de.galrivio.sopas.device.integration.internal.IInternalResources;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.action.InternalAction;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.undo.ETUndoManager;
import de.galrivio.sopas.framework.frontend.undo.IUndoListener;
import de.galrivio.sopas.framework.frontend.undo.edits.ExtCannotUndoException;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.undo.CannotUndoException;

/**
 * The action for undoing the last change.
 */
public class UndoAction extends InternalAction implements IUndoListener
{
  /**
   * Constructor.
   */
  public UndoAction()
  {
    // Registering makes later stack changes toggle the enabled state, and the direct call below
    // sets the starting state, since no event arrives until the stack next changes.
    ETUndoManager l_undoManager = ViewController.getInstance().getUndoManager();
    l_undoManager.addUndoListener( this );
    this.undoStackChanged( l_undoManager );
  }

  @Override
  public void actionPerformed( ActionEvent e )
  {
    InternalCommonContext l_commonContext = getContext().getCommonContext();
    Container l_container = l_commonContext.getContainer();
    IInternalResources l_resources = l_commonContext.getResources();
    // One title from the context resources serves both failure dialogs.
    String l_title = l_resources.getText( "TOOL_UNDO_ERROR_TITLE" ); //$NON-NLS-1$

    try
    {
      ViewController.getInstance().getUndoManager().undo();
    }
    catch ( ExtCannotUndoException e1 )
    {
      // The extended exception carries a cause, whose localized text becomes argument 0 of the
      // message pattern.
      String l_message = l_resources.getText( "TOOL_UNDO_ERROR_MSG_1" ); //$NON-NLS-1$
      String[] l_cause = { e1.getCause().getLocalizedMessage() };
      l_message = MessageFormat.format( l_message, (Object[])l_cause );
      MessageBox.showError( l_container, l_title, l_message );
    }
    catch ( CannotUndoException e1 )
    {
      // A plain CannotUndoException has no cause to show, so a generic unknown-error text from
      // FrontendResources fills the same pattern.
      String l_message = FrontendResources.getText( "TOOL_UNDO_ERROR_MSG_1" ); //$NON-NLS-1$
      String[] l_cause = { FrontendResources.getText( "TOOL_UNDO_REDO_UNKNOWN_ERROR" ) }; //$NON-NLS-1$
      l_message = MessageFormat.format( l_message, (Object[])l_cause );
      MessageBox.showError( l_container, l_title, l_message );
    }
  }

  public void undoStackChanged( ETUndoManager manager )
  {
    // Enabled exactly when canUndo reports true.
    this.setEnabled( manager.canUndo() );
  }

  protected DAActionPolicy getActionPolicy()
  {
    return null;
  }
}
