package de.galrivio.sopas.framework.frontend.undo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * An undo manager that can itself be added as an edit to another ETUndoManager. While such a
 * nested manager is the last edit and still in progress, every public call here is passed on to
 * the innermost in-progress manager. The matching protected ...Impl method does the real work
 * there.
 */
public class ETUndoManager extends UndoManager
{
   /**
    * Listeners belong to one instance only; see addUndoListener and fireUndoStackChanged.
    */
   private UndoListenerSupport  m_listeners;
   /**
    * Null when created through the no-argument constructor.
    */
   private final String         m_name;

   // ***************************************************************
   /** Creates a new instance of undomanager; without a name
    */
   public ETUndoManager()
   {
      this(null);
   }

   // ***************************************************************
   /**
    * Creates a new instance of undomanager; with a name for presentation.
    *
    * @param name the name to be used for presentation
    */
   public ETUndoManager(String name)
   {
      m_name = name;
      m_listeners = new UndoListenerSupport();
   }

   // ***************************************************************
   /**
    * Returns the name to be used for presentation.
    *
    * @return the name
    */
   @Override
   public String getPresentationName()
   {
      // While a nested manager is in progress, its name is returned instead of this one's.
      return getDelegateUndoManager().getPresentationNameImpl();
   }

   // ***************************************************************
   /**
    * Returns the name to be used for presentation.
    *
    * @return the name
    */
   protected String getPresentationNameImpl()
   {
      return m_name;
   }

   // ***************************************************************
   /**
    * Returns the undo manager to be used; i.e. in case of a nested undo
    * manager this method returns the particular underlying instance.
    *
    * @return the undo manager to be used
    */
   protected ETUndoManager getDelegateUndoManager()
   {
      // Descends one level per in-progress nested manager. It stops at the first manager whose
      // last edit is not an in-progress ETUndoManager, including a manager that has no edits yet.
      UndoableEdit l_lastEdit = lastEdit();

      if ((l_lastEdit instanceof ETUndoManager) && ((ETUndoManager)l_lastEdit).isInProgress()) {
         return ((ETUndoManager)l_lastEdit).getDelegateUndoManager();
      }
      else {
         return this;
      }
   }

   // ***************************************************************
   /**
    * Returns the context depth of this undo manager; depth 0 is the root context.
    *
    * @return the context depth
    */
   public int getUndoLevel()
   {
      // Example: a root whose last edit is in-progress manager A, whose last edit is in-progress
      // manager B, yields 2. Once B has ended, it yields 1.
      UndoableEdit l_lastEdit = lastEdit();

      if ((l_lastEdit instanceof ETUndoManager) && ((ETUndoManager)l_lastEdit).isInProgress()) {
         return ((ETUndoManager)l_lastEdit).getUndoLevel() + 1;
      }
      else {
         return 0;
      }
   }

   // ***************************************************************
   /**
    * Removes all insignificant UndoableEdits from the given list.
    *
    * @param undoList list to be cleaned up
    */
   protected void removeInsignificantUndos(List<UndoableEdit> undoList)
   {
      // Walks backwards so that removing an element does not shift the indices still to be
      // visited. Example: [a, x, b] with x insignificant removes index 1 and leaves [a, b].
      for (int i = (undoList.size() - 1); i >= 0; i--) {
         UndoableEdit l_undo = undoList.get(i);

         if (!l_undo.isSignificant()) {
            undoList.remove(i);
         }
      }
   }

   // ***************************************************************
   /**
    * Returns the list of actually available undos.
    *
    * @return the list of actually available undos
    */
   public UndoableEdit[] getUndoList()
   {
      return getDelegateUndoManager().getUndoListImpl();
   }

   // ***************************************************************
   /**
    * Returns the list of actually available undos.
    *
    * @return the list of actually available undos
    */
   protected UndoableEdit[] getUndoListImpl()
   {
      UndoableEdit[] l_result = new UndoableEdit[] {};

      // Covers index 0 up to and including the next edit to undo, oldest first. If that edit is
      // not found in edits (index -1), the empty array is returned.
      UndoableEdit l_lastUndo = editToBeUndone();
      int l_lastUndoIndex = edits.indexOf(l_lastUndo);

      if (l_lastUndoIndex > -1) {
         // copy, so the edits held by this manager stay untouched
         List<UndoableEdit> l_undoList = new ArrayList<UndoableEdit>(edits.subList(0, l_lastUndoIndex + 1));
         removeInsignificantUndos(l_undoList);
         l_result = l_undoList.toArray(new UndoableEdit[] {});
      }

      return l_result;
   }

   // ***************************************************************
   /**
    * Returns the list of actually available redos.
    *
    * @return the list of actually available redos
    */
   public UndoableEdit[] getRedoList()
   {
      return getDelegateUndoManager().getRedoListImpl();
   }

   // ***************************************************************
   /**
    * Returns the list of actually available redos.
    *
    * @return the list of actually available redos
    */
   protected UndoableEdit[] getRedoListImpl()
   {
      UndoableEdit[] l_result = new UndoableEdit[] {};

      UndoableEdit l_firstRedo = editToBeRedone();
      // Covers the next edit to redo up to the end of edits, so the next redo comes first. The
      // result is empty when that edit is not found.
      int l_firstRedoIndex = edits.indexOf(l_firstRedo);

      if (l_firstRedoIndex > -1) {
         // copy, so the edits held by this manager stay untouched
         List<UndoableEdit> l_redoList = new ArrayList<UndoableEdit>(edits.subList(l_firstRedoIndex, edits.size()));
         removeInsignificantUndos(l_redoList);
         l_result = l_redoList.toArray(new UndoableEdit[] {});
      }

      return l_result;
   }

   // ***************************************************************
   /**
    * Sets the maximum number of edits this UndoManager holds.
    *
    * @param l the new limit
    */
   @Override
   public synchronized void setLimit(int l)
   {
      getDelegateUndoManager().setLimitImpl(l);
   }

   // ***************************************************************
   /**
    * Sets the maximum number of edits this UndoManager holds.
    *
    * @param l the new limit
    */
   protected synchronized void setLimitImpl(int l)
   {
      super.setLimit(l);
      fireUndoStackChanged();
   }

   // ***************************************************************
   /**
    * Discards all the ``edits'' this UndoManager currently holds.
    */
   @Override
   public synchronized void discardAllEdits()
   {
      getDelegateUndoManager().discardAllEditsImpl();
   }

   // ***************************************************************
   /**
    * Discards all the ``edits'' this UndoManager currently holds.
    */
   protected synchronized void discardAllEditsImpl()
   {
      super.discardAllEdits();
      fireUndoStackChanged();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   @Override
   public synchronized void undo() throws CannotUndoException
   {
      getDelegateUndoManager().undoImpl();
   }

   // ***************************************************************
   /**
    * Undoes the appropriate edits.
    *
    * @throw CannotUndoException if one of the edits throws this exception
    * while being undone
    */
   protected synchronized void undoImpl() throws CannotUndoException
   {
      // While in progress, super.undo calls the overridden undoTo, which notifies as well.
      // Listeners may therefore hear of one undo twice; redoImpl behaves the same way with redoTo.
      super.undo();
      fireUndoStackChanged();
   }

   // ***************************************************************
   /**
    * Redoes the appropriate edits.
    *
    * @throw CannotRedoException if one of the edits throws this exception
    * while being redone
    */
   @Override
   public synchronized void redo() throws CannotRedoException
   {
      getDelegateUndoManager().redoImpl();
   }

   // ***************************************************************
   /**
    * Redoes the appropriate edits.
    *
    * @throw CannotRedoException if one of the edits throws this exception
    * while being redone
    */
   protected synchronized void redoImpl() throws CannotRedoException
   {
      super.redo();
      fireUndoStackChanged();
   }

   // ***************************************************************
   /**
    * Convenience group undo function.
    *
    * @param edit last edit to be undone
    */
   @Override
   public void undoTo(UndoableEdit edit) throws CannotUndoException
   {
      getDelegateUndoManager().undoToImpl(edit);
   }

   // ***************************************************************
   /**
    * Convenience group undo function.
    *
    * @param edit last edit to be undone
    */
   protected void undoToImpl(UndoableEdit edit) throws CannotUndoException
   {
      // On failure, one step is redone through the inherited redoTo, which moves the position past
      // the edit that failed even when that edit cannot be redone, before the original exception
      // is rethrown. The finally block notifies listeners in every case.
      try {
         super.undoTo(edit);
      }
      catch (CannotUndoException e) {
         try {
            // with no significant edit left above, the walk ends at the last edit instead of at null
            final UndoableEdit l_edit = super.editToBeRedone();
            super.redoTo(l_edit != null ? l_edit : edits.lastElement());
         }
         catch (CannotRedoException l_notUndone) {
            // the edit was never undone, so it cannot be redone; the position is back all the same
         }
         throw e;
      }
      finally {
         fireUndoStackChanged();
      }
   }

   // ***************************************************************
   /**
    * Convenience group redo function.
    *
    * @param edit lastEdit to be done
    */
   @Override
   public void redoTo(UndoableEdit edit) throws CannotUndoException
   {
      getDelegateUndoManager().redoToImpl(edit);
   }

   // ***************************************************************
   /**
    * Convenience group redo function.
    *
    * @param edit lastEdit to be done
    */
   protected void redoToImpl(UndoableEdit edit) throws CannotRedoException
   {
      // Mirror of undoToImpl: on failure, one step is undone through the inherited undoTo before
      // rethrowing, and listeners are notified in every case.
      try {
         super.redoTo(edit);
      }
      catch (CannotRedoException e) {
         try {
            // with no significant edit left below, the walk ends at the first edit instead of at null
            final UndoableEdit l_edit = super.editToBeUndone();
            super.undoTo(l_edit != null ? l_edit : edits.firstElement());
         }
         catch (CannotUndoException l_notRedone) {
            // the edit was never redone, so it cannot be undone; the position is back all the same
         }
         throw e;
      }
      finally {
         fireUndoStackChanged();
      }
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   @Override
   public UndoableEdit editToBeRedone()
   {
      return getDelegateUndoManager().editToBeRedoneImpl();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   protected UndoableEdit editToBeRedoneImpl()
   {
      return super.editToBeRedone();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   @Override
   public UndoableEdit editToBeUndone()
   {
      return getDelegateUndoManager().editToBeUndoneImpl();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   protected UndoableEdit editToBeUndoneImpl()
   {
      return super.editToBeUndone();
   }

   // ***************************************************************
   /**
    * Not supported; UndoableEdits have to be added directly via addEdit.
    * <P>
    * @param e the event that generated this call
    *
    * @throws UnsupportedOperationException always
    */
   @Override
   public void undoableEditHappened(UndoableEditEvent e)
   {
      // Because this always throws, the manager cannot serve as an UndoableEditListener; edits
      // only arrive through addEdit.
      throw new UnsupportedOperationException();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   @Override
   public synchronized void undoOrRedo() throws CannotRedoException, CannotUndoException
   {
      getDelegateUndoManager().undoOrRedoImpl();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   protected synchronized void undoOrRedoImpl() throws CannotRedoException, CannotUndoException
   {
      // Needs no notification of its own, since super.undoOrRedo calls the overridden undo or
      // redo, which notify.
      super.undoOrRedo();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   @Override
   public boolean isInProgress()
   {
      return getDelegateUndoManager().isInProgressImpl();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   protected boolean isInProgressImpl()
   {
      return super.isInProgress();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   @Override
   public boolean isSignificant()
   {
      return getDelegateUndoManager().isSignificantImpl();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   protected boolean isSignificantImpl()
   {
      return super.isSignificant();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   @Override
   public synchronized boolean canRedo()
   {
      return getDelegateUndoManager().canRedoImpl();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   protected synchronized boolean canRedoImpl()
   {
      return super.canRedo();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   @Override
   public synchronized boolean canUndo()
   {
      return getDelegateUndoManager().canUndoImpl();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   protected synchronized boolean canUndoImpl()
   {
      return super.canUndo();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   @Override
   public synchronized boolean canUndoOrRedo()
   {
      return getDelegateUndoManager().canUndoOrRedoImpl();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   protected synchronized boolean canUndoOrRedoImpl()
   {
      return super.canUndoOrRedo();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   @Override
   public void die()
   {
      getDelegateUndoManager().dieImpl();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   protected void dieImpl()
   {
      super.die();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   @Override
   public synchronized void end()
   {
      getDelegateUndoManager().endImpl();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   protected synchronized void endImpl()
   {
      super.end();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   @Override
   public synchronized int getLimit()
   {
      return getDelegateUndoManager().getLimitImpl();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   protected synchronized int getLimitImpl()
   {
      return super.getLimit();
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   @Override
   public boolean addEdit(UndoableEdit edit)
   {
      // The edit lands in the innermost in-progress manager. If that is a nested manager, only its
      // listeners are notified.
      return getDelegateUndoManager().addEditImpl(edit);
   }

   // ***************************************************************
   /** {@inheritDoc}
    */
   protected boolean addEditImpl(UndoableEdit edit)
   {
      boolean l_result = super.addEdit(edit);
      fireUndoStackChanged();
      return l_result;
   }

   // ***************************************************************
   /**
    * Adds the specified listener to the set of listeners receiving
    * events from the owner.
    *
    * @param listener the listener to be added.
    */
   public void addUndoListener(IUndoListener listener)
   {
      // Registers on whichever manager is the delegate at call time. A listener added while a
      // nested manager is in progress is attached to that nested manager, not to this one.
      getDelegateUndoManager().m_listeners.addUndoListener(listener);
   }

   // ***************************************************************
   /**
    * Removes the specified listener from the set of listeners receiving
    * events from the owner.
    *
    * @param listener the listener to be removed.
    */
   public void removeUndoListener(IUndoListener listener)
   {
      getDelegateUndoManager().m_listeners.removeUndoListener(listener);
   }

   // ***************************************************************
   /**
    * Causes all undo listeners to be notified of
    * a changed undo stack.
    */
   private void fireUndoStackChanged()
   {
      // Notifies only this instance's listeners and passes this instance. Listeners of an
      // enclosing manager are therefore not told of changes made in a nested one.
      m_listeners.fireUndoStackChanged(this);
   }
}
