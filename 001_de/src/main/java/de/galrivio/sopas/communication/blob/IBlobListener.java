package de.galrivio.sopas.communication.blob;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Interface for listener to receive BLOB data or error messages.
 * See also {@linkplain IBlobClient}.
 * 
 */
public interface IBlobListener {

   /** Method is called upon receiving data from device.
    *  @param packet received data value
    */
   void onReceive(ByteBuffer packet);

   /** Method is called upon receiving an error.
    * @param error message describing error situation
    * @param t throwable that caused the error
    */
   void onError(String error, Throwable t);
}
