package de.galrivio.sopas.framework.frontend.undo;

/**
 * Called by the manager whose stack changed, which may be a nested one.
 */
public interface IUndoListener
{
   // ***************************************************************
   /** Invoked to signal the event of an altered undo stack
    *
    * @param manager the undo manager reporting the event
    */
   public void undoStackChanged(ETUndoManager manager);
}
