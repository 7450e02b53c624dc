package de.galrivio.sopas.communication.blob;

/**
 * Interface for classes that communicate with BLOB packets.
 */
public interface IBlobClient {

   /**
    * Add object implementing IBlobListener that is called upon receiving data.
    * @param listener class which implements {@linkplain IBlobListener}.
    */
   void addBlobListener(IBlobListener listener);

   /**
    * Remove object implementing IBlobListener.
    * @param listener to be removed from access list.
    */
   void removeBlobListener(IBlobListener listener);

}
