package de.galrivio.sopas.communication.blob;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ListenerSupport;

/**
 * Helper for firing events to all known listeners.
 * 
 * The event firing methods access a copied listener array, so that
 * a listener may still get an event callback even when removed from
 * a different thread.  
 * 
 */
public final class BlobListenerSupport extends ListenerSupport<IBlobListener> {

   /**
    * Fire the BLOB receive event to all listeners.
    * @param packet received BLOB data object.
    */
   void onReceive(ByteBuffer packet) {
      Object[] l_listenerArray;
      // The array is copied under the lock and the listeners are called outside it, so the lock is
      // not held during callbacks.
      synchronized (this) {
         l_listenerArray = getListenerArray();
      }
      switch (l_listenerArray.length) {
      case 0: // fast execution path
         // nothing to do at all
         break;

      case 1:
         onReceive0((IBlobListener) l_listenerArray[0], packet);
         break;

      default:
         // Calls run from the last array entry to the first, on the caller's thread. An exception
         // from one listener skips the rest.
         for (int i = l_listenerArray.length - 1; i >= 0; i--) {
            onReceive0((IBlobListener) l_listenerArray[i], packet);
         }
         break;
      }
   }

   private void onReceive0(IBlobListener blobListener, ByteBuffer packet) {
      blobListener.onReceive(packet);
   }

   /**
    * Fire the error event to all listeners.
    * @param message error message
    * @param t throwable that caused the error.
    */
   public void onError(String message, Throwable t) {
      Object[] l_listenerArray;
      synchronized (this) {
         l_listenerArray = getListenerArray();
      }
      switch (l_listenerArray.length) {
      case 0: // fast execution path
         // nothing to do at all
         break;

      case 1:
         onError0((IBlobListener) l_listenerArray[0], message, t);
         break;

      default:
         // Same snapshot and order as onReceive.
         for (int i = l_listenerArray.length - 1; i >= 0; i--) {
            onError0((IBlobListener) l_listenerArray[i], message, t);
         }
         break;
      }
   }

   private void onError0(IBlobListener blobListener, String message, Throwable t) {
      blobListener.onError(message, t);
   }
}
