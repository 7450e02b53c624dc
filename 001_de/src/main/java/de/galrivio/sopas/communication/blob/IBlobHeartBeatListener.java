package de.galrivio.sopas.communication.blob;

import java.io.IOException;

/**
 * BlobClient calls these on its heartbeat worker thread. heartBeatError is followed by
 * heartBeatStopped.
 */
public interface IBlobHeartBeatListener {

   /**
    * Callback method executed when the heartbeat for the
    * BLOB connection has been started. 
    */
   public abstract void heartBeatStarted();

   /**
    * Callback method executed when the heartbeat for the
    * BLOB connection has been stopped.
    */
   public abstract void heartBeatStopped();

   /**
    * Callback method executed every time a single heartbeat
    * has been sent.
    */
   public abstract void heartBeatSent();

   /**
    * Callback method executed on every error being triggered
    * during the heartbeat process. 
    */
   public abstract void heartBeatError(IOException e);
   
}
