package de.galrivio.sopas.communication.blob;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Listener base class to receive BLOB data or error messages from DA device.
 */
public abstract class DABlobListener {

   /** proceed received data sets from device.
    * @param blob value
    */
   public void onReceive(ByteBuffer blob) { };
   
   /** proceed error messages from device.
    * @param message error message
    * @param t throwable
    */
   public void onError(String message, Throwable t) { };
   
   /** tells whether the connection is established successfully or not.
    * @param online true -> connection is established / false online status changed to offline.... 
    */
   public void onlineChanged(boolean online) { };
}
