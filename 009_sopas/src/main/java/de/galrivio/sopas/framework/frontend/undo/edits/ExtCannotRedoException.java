package de.galrivio.sopas.framework.frontend.undo.edits;

import javax.swing.undo.CannotRedoException;

/**
 * An extended version of
 * <code>javax.swing.undo.CannotRedoException</code>,
 * which allows for storing a root cause.
 */
public class ExtCannotRedoException extends CannotRedoException
{
    /**
     * Creates a new instance.
     */
    public ExtCannotRedoException()
    {
	super();
    }
    
    /**
     * Creates a new instance, initializing
     * it with an exception that caused
     * this exception to be thrown.
     * @param cause the exception that is the
     *              root cause for this exception
     */
    public ExtCannotRedoException(Throwable cause)
    {
	// CannotRedoException has no constructor that takes a cause, so the cause is set here. A cause
	// can be set only once; a later initCause() on this instance throws IllegalStateException.
	initCause(cause);
    }
}
