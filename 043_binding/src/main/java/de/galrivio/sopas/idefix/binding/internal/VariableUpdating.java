/*
 * Ties a refresh instruction on a device-model variable to the lifetime of this updating, either
 * cyclic with a period or event-driven. The private constructor stores the bound variable and the
 * instruction, then calls init(). register() attaches a listener to the variable's value property
 * before adding the instruction to the model variable, and unregister() undoes both. The listener
 * refers back to this object and the model variable only weakly, so if this object is collected
 * without unregister(), the next invalidation of the value removes the listener and withdraws the
 * instruction.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.idefix.binding.api.IDFXVariable;
import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXHandler;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXCyclicUpdating;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXOnChangeUpdating;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXUpdating;

import java.lang.ref.WeakReference;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ObservableBooleanValue;

/** Variable updating implementation. */
final class VariableUpdating extends Updating implements IDFXCyclicUpdating, IDFXOnChangeUpdating
{
   private static final Logger LOG = Logger.getLogger(VariableUpdating.class.getName());

   private final IDFXVariable m_variable;
   private final DARefreshInstruction m_refreshInstruction;

   /**
    * Held weakly so this object does not keep its own listener alive; the value property's
    * listener list is what keeps it reachable. Null before register(), after unregister() and
    * after a failed register().
    */
   private WeakReference<RefreshInstructionAutoRemover> m_autoRemover = null;



   /**
    * Cyclic mode: the interval becomes a cyclic refresh instruction, and getInterval() later
    * reports that instruction's period.
    */
   VariableUpdating(IDFXHandler<IDFXUpdating> disposeHandler, IDFXVariable variable, int interval, ObservableBooleanValue... conditions)
   {
      this(disposeHandler, variable, DARefreshInstruction.getCyclicInstance(interval), conditions);
   }



   /**
    * On-change mode: uses the shared EVENT instruction, which both mode checks compare against by
    * identity.
    */
   VariableUpdating(IDFXHandler<IDFXUpdating> disposeHandler, IDFXVariable variable, ObservableBooleanValue... conditions)
   {
      this(disposeHandler, variable, DARefreshInstruction.EVENT, conditions);
   }



   private VariableUpdating(IDFXHandler<IDFXUpdating> disposeHandler, IDFXVariable variable, DARefreshInstruction ri, ObservableBooleanValue... conditions)
   {
      super(disposeHandler, conditions);

      m_variable = variable;
      m_refreshInstruction = ri;
      // Called only after both fields are assigned, so anything init() reaches sees them set
      // rather than null.
      init();
   }



   @Override
   public IDFXVariable getVariable()
   {
      return m_variable;
   }



   @Override
   public int getInterval()
   {
      return m_refreshInstruction.getPeriod();
   }



   @Override
   public boolean isCyclicUpdating()
   {
      // Any instruction other than the EVENT instance counts as cyclic, so this check and
      // isOnChangeUpdating() always give opposite answers.
      if (m_refreshInstruction != DARefreshInstruction.EVENT)
      {
         return true;
      }
      return false;
   }



   @Override
   public boolean isOnChangeUpdating()
   {
      if (m_refreshInstruction == DARefreshInstruction.EVENT)
      {
         return true;
      }
      return false;
   }



   @Override
   public IDFXCyclicUpdating toCyclicUpdating()
   {
      // The same object implements both interfaces, so this view is returned whatever the mode;
      // isCyclicUpdating() tells which one applies.
      return this;
   }



   @Override
   public IDFXOnChangeUpdating toOnChangeUpdating()
   {
      return this;
   }



   @Override
   protected void register()
   {
      // Throws ClassCastException if the bound variable is not a DFXVariable.
      final IDAVariable l_modelVariable = ((DFXVariable) m_variable).getModelVariable();
      // The remover is attached before the instruction is added, so a collected updating can still
      // find and withdraw the instruction.
      final RefreshInstructionAutoRemover l_autoRemover = new RefreshInstructionAutoRemover(l_modelVariable, this, m_refreshInstruction);
      m_variable.valueProperty().addListener(l_autoRemover);
      m_autoRemover = new WeakReference<>(l_autoRemover);

      try
      {
         l_modelVariable.addRefreshInstruction(m_refreshInstruction);
      }
      catch (DAInvalidTypeException e)
      {
         // On failure the listener is detached again and the weak reference cleared; the error is
         // only logged, not rethrown.
         m_variable.valueProperty().removeListener(l_autoRemover);
         m_autoRemover = null;
         LOG.severe(e.getMessage());
      }
   }



   @Override
   protected void unregister()
   {
      try
      {
         if (m_autoRemover != null)
         {
            // The listener may already have removed itself and been collected, so an empty
            // reference is skipped.
            final RefreshInstructionAutoRemover l_autoRemover = m_autoRemover.get();
            if (l_autoRemover != null)
            {
               m_variable.valueProperty().removeListener(l_autoRemover);
            }
            m_autoRemover = null;
         }
         ((DFXVariable) m_variable).getModelVariable().removeRefreshInstruction(m_refreshInstruction);
      }
      catch (DAInvalidTypeException e)
      {
         LOG.severe(e.getMessage());
      }
   }

   private static class RefreshInstructionAutoRemover implements InvalidationListener
   {
      private final WeakReference<IDAVariable> m_variable;
      private final WeakReference<VariableUpdating> m_updating;
      private final DARefreshInstruction m_ri;



      private RefreshInstructionAutoRemover(IDAVariable variable, VariableUpdating updating, DARefreshInstruction ri)
      {
         m_variable = new WeakReference<>(variable);
         m_updating = new WeakReference<>(updating);
         m_ri = ri;
      }



      @Override
      public void invalidated(Observable observable)
      {
         // Does nothing while the updating is alive; once it has been collected, the first
         // invalidation detaches this listener and withdraws the instruction, ignoring a
         // DAInvalidTypeException during that cleanup.
         final VariableUpdating l_updating = m_updating.get();
         if (l_updating == null)
         {
            observable.removeListener(this);
            try
            {
               final IDAVariable l_idaVariable = m_variable.get();
               if (l_idaVariable != null)
               {
                  l_idaVariable.removeRefreshInstruction(m_ri);
               }
            }
            catch(DAInvalidTypeException e)
            {
               // nothing to do
            }
         }
      }
   }

}
