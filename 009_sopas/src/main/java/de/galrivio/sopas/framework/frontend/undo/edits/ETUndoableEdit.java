package de.galrivio.sopas.framework.frontend.undo.edits;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An UndoableEdit implementation of this framework, building on
 * Swing's AbstractUndoableEdit.
 */
public abstract class ETUndoableEdit extends AbstractUndoableEdit
    implements IUndoableEditInfo
{
    /**
     * A logger...
     */
    private static final Logger LOG = Logger.getLogger(ParameterValueEdit.class.getName());
    
    /**
     * Performs the actual redo operation.
     * This method is called by <code>redo()</code>
     * @throws Exception any possible exception
     */
    protected abstract void redoEdit() throws Exception;
    
    /**
     * Performs the actual undo operation.
     * This method is called by <code>undo()</code>
     * @throws Exception any possible exception
     */
    protected abstract void undoEdit() throws Exception;
    
    /**
     * Performs the undo operation.
     * Calls {@link #undoEdit()}.
     * @throws CannotUndoException if <code>undoEdit()</code>
     *                             throws an exception
     */
    public final void undo() throws CannotUndoException
    {
	// super.undo() throws CannotUndoException unless canUndo() is true, and it flips the done
	// state before undoEdit() runs. If undoEdit() then fails, the state stays flipped.
	super.undo();
	
	try
	{
	    // undo() cannot declare checked exceptions, so any failure is logged and rethrown as the
	    // Swing exception, with the original as its cause.
	    undoEdit();
	}
	catch(Exception ex)
	{
	    LOG.log(Level.WARNING, "Error undoing undoable edit: " //$NON-NLS-1$
		    + getRedoPresentationName(), ex);
	    throw (CannotUndoException)
	    (new CannotUndoException()).initCause(ex);
	}
    }
    
    /**
     * Performs the redo operation.
     * Calls {@link #redoEdit()}.
     * @throws CannotRedoException if <code>redoEdit()</code>
     *                             throws an exception
     */
    public final void redo() throws CannotRedoException
    {
	// super.redo() throws CannotRedoException unless canRedo() is true, and it flips the done
	// state before redoEdit() runs.
	super.redo();
	
	try
	{
	    redoEdit();
	}
	catch(Exception ex)
	{
	    LOG.log(Level.WARNING, "Error redoing undoable edit: " //$NON-NLS-1$
		    + getRedoPresentationName(), ex);
	    throw (CannotRedoException)
	    (new CannotRedoException()).initCause(ex);
	}
    }
}
