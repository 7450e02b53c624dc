package de.galrivio.sopas.framework.frontend.undo;

import de.galrivio.sopas.framework.common.ListenerSupport;

import java.util.Iterator;

/**
 * Typed wrapper around ListenerSupport for IUndoListener; each ETUndoManager owns one.
 */
class UndoListenerSupport extends ListenerSupport
{
   // ***************************************************************
   /**
    * Adds the specified listener to the set of listeners receiving
    * events from the owner.
    *
    * @param listener the UndoListener to be added.
    */
   public void addUndoListener(IUndoListener listener)
   {
      super.addListener(listener);
   }

   // ***************************************************************
   /**
    * Removes the specified listener from the set of listeners receiving
    * events from the owner.
    *
    * @param listener the UndoListener to be removed.
    */
   public void removeUndoListener(IUndoListener listener)
   {
      super.removeListener(listener);
   }

   // ***************************************************************
   /**
    * Causes all UndoListeners to be notified of
    * a particular event.
    */
   public void fireUndoStackChanged(ETUndoManager manager)
   {
      Iterator l_iterator = getSafeListenerIterator();

      while (l_iterator.hasNext()){
         // The cast assumes every registered listener is an IUndoListener. This holds while
         // listeners are added only through addUndoListener.
         IUndoListener l_listener = (IUndoListener)l_iterator.next();
         l_listener.undoStackChanged(manager);
      }
   }
}
