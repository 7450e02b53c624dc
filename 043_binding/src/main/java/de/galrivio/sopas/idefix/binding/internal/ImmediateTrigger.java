package de.galrivio.sopas.idefix.binding.internal;

import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

/**
 * Implementation of the "immediate trigger". This trigger gets triggered as soon as the value changes.
 * 
 * 
 */
final class ImmediateTrigger extends TriggerBase implements InvalidationListener {
   /** Logger */
   private static final Logger LOG = Logger.getLogger(ImmediateTrigger.class.getName());

   /* ********************************************************************
   /* inherited methods
   /* ****************************************************************** */

   /**
    * Register itself for the value property change event.
    * 
    * @see de.galrivio.sopas.idefix.binding.internal.TriggerBase#register(de.galrivio.sopas.idefix.binding .internal.ValueBase)
    */
   @Override
   protected void register(ValueBase<?> value) {
      // The base registration runs before the listener is added. unregister reverses this order.
      super.register(value);
      // Registered as an invalidation listener: if nothing reads the value between two changes,
      // the second change does not fire again.
      value.valueProperty().addListener(this);
   }

   /**
    * Unregister from value property change event.
    * 
    * @see de.galrivio.sopas.idefix.binding.internal.TriggerBase#unregister(de.galrivio.sopas.idefix.binding .internal.ValueBase)
    */
   @Override
   protected void unregister(ValueBase<?> value) {
      // The listener is removed before the base unregisters, so no call() runs on a half-removed
      // trigger.
      value.valueProperty().removeListener(this);
      super.unregister(value);
   }

   /**
    * Call trigger on value update.
    * 
    * @see javafx.beans.InvalidationListener#invalidated(javafx.beans.Observable)
    */
   @Override
   public void invalidated(Observable observable) {
      try {
         // Runs on every invalidation of the value, before any other processing of the new value.
         call();
      } catch (Exception e) {
         // Only the message is logged, with no stack trace. The exception is not rethrown, so
         // other listeners on the value still run.
         LOG.severe(e.getMessage());
      }

   }
}
