package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.framework.common.IDeviceEventListener;
import de.galrivio.sopas.framework.common.ListenerSupport;

import java.util.Iterator;

/**
 * Helper object for the IDeviceEventListener callbacks. The wrapped support 
 * contains all listeners that have listened on a device parameter / log
 * / etc.. Important: This class must not know anything about device class, i.e.
 * The source of the fired event must be a parameter or event, not a device.
 * 
 * 
 */
public class EventListenerSupport extends ListenerSupport<IDeviceEventListener>
{

   public synchronized void addDeviceEventListener(IDeviceEventListener listener)
   {
      addListener(listener);
   }

   public synchronized void removeDeviceEventListener(IDeviceEventListener listener)
   {
      removeListener(listener);
   }

   /**
    * Listeners are called while this object's lock is held; the other two fire methods run without
    * it.
    */
   public synchronized void fireValueChanged(Object src, Object newValue)
   {
      Iterator<?> l_iterator = getSafeListenerIterator();
      while (l_iterator.hasNext())
      {
         // The cast is needed because the iterator is typed with a wildcard.
         IDeviceEventListener l_listener = (IDeviceEventListener) l_iterator.next();
         l_listener.valueChanged(src, newValue);
      }
   }

   /**
    * Not synchronized, so this can run concurrently with fireValueChanged.
    */
   public void fireAvailableStateChanged(Object src, boolean available)
   {
      Iterator<?> l_iterator = getSafeListenerIterator();
      while (l_iterator.hasNext())
      {
         IDeviceEventListener l_listener = (IDeviceEventListener) l_iterator.next();
         l_listener.availableStateChanged(src, available);
      }
   }

   public void fireReplayActiveStateChanged(Object src, boolean replayActive)
   {
      Iterator<?> l_iterator = getSafeListenerIterator();
      while (l_iterator.hasNext())
      {
         IDeviceEventListener l_listener = (IDeviceEventListener) l_iterator.next();
         l_listener.replayActiveStateChanged(src, replayActive);
      }
   }
}
