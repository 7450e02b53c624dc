package de.galrivio.sopas.communication.blob;

/**
 * Interface for classes that communicate with BLOB packets.
 */
public interface IDABlobClient {

   /**
    * Add object extending DABlobListener that is called upon receiving data.
    * @param listener class which extends {@linkplain DABlobListener}.
    */
   void addBlobListener(DABlobListener listener);

   /**
    * Remove object extending DABlobListener.
    * @param listener to be removed from access list.
    */
   void removeBlobListener(DABlobListener listener);

}
