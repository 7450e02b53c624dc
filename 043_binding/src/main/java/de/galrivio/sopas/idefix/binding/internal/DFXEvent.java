package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXEvent;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

/**
 * Implementation of the {@link IDFXEvent} interface.
 */
class DFXEvent extends DFXCidItem implements IDFXEvent
{

   /**
    * After initialize this holds a value from createValue() instead of null. Afterwards it holds
    * the latest received payload.
    */
   private final ReadOnlyObjectWrapper<IDANode> m_valueProperty  = new ReadOnlyObjectWrapper<>(null);

   private IDAEvent                             m_modelEvent;
   private DFXEventListener                     m_dfxEventListener;

   /**
    * Initalizes the event from the given model data. Must be called by {@link DFXDevice}.
    */
   void initialize(IDAEvent modelEvent)
   {
      setName(modelEvent.getName());

      m_modelEvent = modelEvent;
      IDANode l_value = m_modelEvent.createValue();
      m_valueProperty.set(l_value);
   }

   /**
    * Terminates the event. Must be called by {@link DFXDevice}.
    */
   void terminate()
   {
      // Unregisters only when a listener exists, so terminate also works when register was never
      // called.
      if (m_dfxEventListener != null)
      {
         unregister();
      }
   }

   /**
    * Register a listener for the event.
    */
   void register()
   {
      // Until register is called, valueProperty keeps its initial value and receives no event
      // payloads.
      m_dfxEventListener = new DFXEventListener();
      m_modelEvent.addEventListener(m_dfxEventListener);
   }

   /**
    * Unregister the listener from the event.
    */
   void unregister()
   {
      m_modelEvent.removeEventListener(m_dfxEventListener);
      m_dfxEventListener = null;
   }

   //
   // Idefix Event implementation
   //

   @Override
   public ReadOnlyBooleanProperty writableProperty()
   {
      // unimplemented - events are never writable
      return null;
   }

   @Override
   public boolean isWritable()
   {
      // unimplemented - events are never writable
      return false;
   }

   
   @Override
   public ReadOnlyBooleanProperty visibleProperty()
   {
      // unimplemented - events are never visible
      return null;
   }
   
   @Override
   public boolean isVisible()
   {
      // unimplemented - events are never visible
      return false;
   }

   @Override
   public IDANode createDefaultValue()
   {
      // Asks the model event for a value instead of returning the current one.
      return m_modelEvent.createValue();
   }

   @Override
   public ReadOnlyObjectProperty<IDANode> valueProperty()
   {
      return m_valueProperty.getReadOnlyProperty();
   }

   protected ObjectProperty<IDANode> writableValueProperty()
   {
      return m_valueProperty;
   }

   @Override
   public IDANode getValue()
   {
      return m_valueProperty.get();
   }

   /**
    * A listener for model events to trigger the UI events.
    */
   private class DFXEventListener extends DAEventListener
   {
      /**
       * Posting with runLater does not wait, so getValue can briefly lag behind the last received
       * event.
       */
      @Override
      public synchronized void eventReceived(IDAEvent source, IDANode value)
      {
         // We do not know if the event comes from the same thread as the JavaFX UI thread is running in, but we want to
         // be able to really make use of the property update mechanism, i.e. also use bindings setValue(...) can only
         // be used from the same thread, that the JavaFX UI thread is running in.
         Platform.runLater(() -> m_valueProperty.set(value));
      }
   }

}
