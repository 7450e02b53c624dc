package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.idefix.binding.api.IDFXEvent;
import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXHandler;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXEventRegistration;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXUpdating;

import java.lang.ref.WeakReference;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ObservableBooleanValue;

/**
 * Class for event updatings
 * 
 */
final class EventUpdating extends Updating implements IDFXEventRegistration {
   /** internal instance of the event */
   private final DFXEvent m_event;

   /** internal auto unregistrator */
   private WeakReference<EventAutoUnregistrator> m_autoRemover = null;

   /**
    * Constructor
    * 
    * @param disposeHandler handler to call when this event gets disposed
    * @param event internal representation of the event
    * @param conditions valid conditions for event listening
    */
   EventUpdating(IDFXHandler<IDFXUpdating> disposeHandler, DFXEvent event, ObservableBooleanValue... conditions) {
      super(disposeHandler, conditions);
      m_event = event;
      // Must stay after m_event is assigned, because register() and unregister() dereference
      // m_event.
      init();
   }

   /* ********************************************************************
   /* getters
   /* ****************************************************************** */
   @Override
   public IDFXEvent getEvent() {
      return m_event;
   }

   /* ********************************************************************
   /* IDFXUpdating
   /* ****************************************************************** */
   @Override
   public boolean isEventRegistration() {
      // Always true here, so callers may rely on toEventRegistration returning this instance.
      return true;
   }

   @Override
   public IDFXEventRegistration toEventRegistration() {
      return this;
   }

   /* ********************************************************************
   /* inherited methods
   /* ****************************************************************** */
   @Override
   protected void register() {
      // init auto remover
      EventAutoUnregistrator l_autoRemover = new EventAutoUnregistrator(m_event, this);
      // The event's value property holds the remover strongly, so it outlives this updating if the
      // updating is garbage collected.
      m_event.valueProperty().addListener(l_autoRemover);
      // Only a weak reference is kept here. The strong one lives in the event's listener list.
      m_autoRemover = new WeakReference<EventAutoUnregistrator>(l_autoRemover);

      // register for event
      m_event.register();
   }

   @Override
   protected void unregister() {
      // make sure to remove the auto remover
      if (m_autoRemover != null) {
         // The remover may already be collected after it removed itself from the listener list.
         EventAutoUnregistrator l_autoRemover = m_autoRemover.get();
         if (l_autoRemover != null) {
            m_event.valueProperty().removeListener(l_autoRemover);
         }
         // Cleared so a repeated unregister does not try to remove the listener again.
         m_autoRemover = null;
      }
      // The event is unregistered even when no auto remover was ever installed.
      m_event.unregister();
   }

   /* ********************************************************************
   /* internal classes
   /* ****************************************************************** */

   /**
    * Automatically unregister from the event if the updating gets garbage collected.
    *
    */
   private static class EventAutoUnregistrator implements InvalidationListener {
      /** internal instance of the event */
      private final WeakReference<DFXEvent> m_event;
      /** internal event registration instance, only use weak references here */
      private final WeakReference<EventUpdating> m_updating;

      /**
       * Constructor.
       * 
       * @param event
       * @param updating
       */
      private EventAutoUnregistrator(DFXEvent event, EventUpdating updating) {
         // Both references are weak, so this listener keeps neither the event nor the updating
         // alive.
         m_event = new WeakReference<DFXEvent>(event);
         m_updating = new WeakReference<EventUpdating>(updating);
      }

      /*
       * (non-Javadoc)
       * 
       * @see javafx.beans.InvalidationListener#invalidated(javafx.beans.Observable)
       */
      public void invalidated(Observable observable) {
         // Cleanup happens only on the next invalidation of the event value after the updating is
         // collected. Until then the event stays registered.
         EventUpdating l_updating = m_updating.get();
         // if the updating object was garbage collected, we can unregister from everything.
         if (l_updating == null) {
            // Removes itself first, so later invalidations do nothing.
            observable.removeListener(this);
            DFXEvent l_dfxEvent = m_event.get();
            if (l_dfxEvent != null) {
               // The event may itself be collected by now, in which case there is nothing left to
               // unregister.
               l_dfxEvent.unregister();
            }
         }
      }
   }
}
