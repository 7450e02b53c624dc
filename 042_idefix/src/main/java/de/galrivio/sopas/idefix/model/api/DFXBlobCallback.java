package de.galrivio.sopas.idefix.model.api;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Entry point to register Callback implementations for the Blob interface.<br/>
 * <br/>
 * One implementation of this Callback handles only one type of blob and therefore needs to deliver
 * the corrosponding String representation of the methods name to which it implements the call back.
 */
public abstract class DFXBlobCallback {
  /**
   * Callback is called when a reply to a blob request was received successfully.
   *
   * @param buffer With the blob reply content.
   */
  public abstract void onReceive(final ByteBuffer buffer);

  /**
   * The id String corrosponding to the method name of the implemented Callback.
   *
   * @return String id.
   */
  public abstract String getBlobClientConfigMethodName();

  /**
   * Callback is called when a error occured with the blob request.
   *
   * @param result The error result as a String.
   * @param exception null or an exception that was related to the error.
   */
  public void onError(final String result, final Throwable exception) {
  }
}
