package de.galrivio.sopas.framework.frontend.undo.edits;

/**
 * This interface is implemented by extended undoable
 * edits that provide more parameter-specific redo/undo
 * information.
 * For all those implementing the interface,
 * the following applies: The
 * undo/redo presentation name provided by this
 * interface is by definition (or convention) more or less
 * the same as the undo/redo presentation name provided by
 * <code>AbstractUndoableEdit.getUndo/RedoPresentationName()</code>,
 * as it is this information that is published; however,
 * it may be provided by the implementation in a different
 * way and sometimes be composed "on the fly".
 */
public interface IUndoableEditInfo
{
    /**
     * This method has the same purpose as
     * <code>AbstractUndoableEdit.getUndoPresentationName()</code>
     * and is intended to provide a user-readable summary of the
     * undoable edit suited for display on a user interface.
     * @return the undo information
     */
    String getUndoPresentationName();
    
    /**
     * This method has the same purpose as
     * <code>AbstractUndoableEdit.getRedoPresentationName()</code>
     * and is intended to provide a user-readable summary of the
     * redoable edit suited for display on a user interface.
     * @return the redo information
     */
    String getRedoPresentationName();
}
