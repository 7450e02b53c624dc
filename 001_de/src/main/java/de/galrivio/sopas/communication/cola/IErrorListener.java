package de.galrivio.sopas.communication.cola;

/**
 * The connections in this package forward their delegate's errors to their own listeners through
 * this callback.
 */
public interface IErrorListener {

  /**
   * If an error occurs this method is called. The {@link IConnectable#disconnect()} does
   * not have to be called at this point. The occurred error is not raised again from
   * the {@link IConnectable} methods.
   * 
   *
   * @param error
   *          Use the details in here to react on the error.
   * @param t
   *          If non-<tt>null</tt> then an exception occurred.
   */
  void onError(String error, Throwable t);
}
