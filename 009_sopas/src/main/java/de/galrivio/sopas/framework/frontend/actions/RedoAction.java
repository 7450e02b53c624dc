/*
 * Redoes the last undone edit in the view controller's undo manager and keeps the action's enabled
 * state in step with that manager. The constructor registers the action as an undo listener and
 * then syncs once, so the enabled state is right before any stack change is reported. After that,
 * undoStackChanged enables the action only while canRedo is true. A failed redo is shown as an
 * error box and is not passed on.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.control.api.DAActionPolicy;
import de.galrivio.sopas.device.integration.internal.IInternalResources;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.action.InternalAction;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.undo.ETUndoManager;
import de.galrivio.sopas.framework.frontend.undo.IUndoListener;
import de.galrivio.sopas.framework.frontend.undo.edits.ExtCannotRedoException;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.undo.CannotRedoException;

/**
 * Uses the {@link ETUndoManager} to 'redo' previous operations.
 *  
 *
 */
public class RedoAction extends InternalAction implements IUndoListener {
	
	/**
	 * Constructor.
	 */
	public RedoAction() {
		super();
		// register this toolaction as listener for undomanager events
		ETUndoManager l_undoManager = ViewController.getInstance().getUndoManager();
		l_undoManager.addUndoListener(this);
		// Without this first call, the enabled state would not match the current redo state until
		// the first undo stack event.
		undoStackChanged(l_undoManager);			
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		InternalCommonContext l_commonContext = getContext().getCommonContext(); 
		Container l_container = l_commonContext.getContainer() ;
		IInternalResources l_resources = l_commonContext.getResources(); 

		String l_title = l_resources.getText("TOOL_REDO_ERROR_TITLE");

		try {
			ViewController.getInstance().getUndoManager().redo();
		} catch (ExtCannotRedoException e1) {
			String l_message = l_resources.getText("TOOL_REDO_ERROR_MSG_1");
			// The localized message of the exception's cause fills the placeholder in the
			// TOOL_REDO_ERROR_MSG_1 text.
			l_message = MessageFormat.format(l_message, e1.getCause().getLocalizedMessage());
			MessageBox.showError(l_container, l_title, l_message);
		} catch (CannotRedoException e1) {
			// Any other redo failure uses the same message text, filled with the generic
			// unknown-error text in place of a cause.
			String l_message = l_resources.getText("TOOL_REDO_ERROR_MSG_1");
			String l_cause = l_resources.getText("TOOL_UNDO_REDO_UNKNOWN_ERROR");
			l_message = MessageFormat.format(l_message, l_cause);
			MessageBox.showError(l_container, l_title, l_message);
		}
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.undo.IUndoListener#undoStackChanged(de.galrivio.sopas.framework.frontend.undo.ETUndoManager)
	 */
	@Override
	public void undoStackChanged(ETUndoManager manager) {
		// enable it only if can be redone
		setEnabled(manager.canRedo());
	}

	protected DAActionPolicy getActionPolicy() {
		return null;
	}
	

}
