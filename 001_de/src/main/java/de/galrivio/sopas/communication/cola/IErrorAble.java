package de.galrivio.sopas.communication.cola;

/**
 * Interface for Objects that have error listener.
 *
 */
public interface IErrorAble {

  /**
   * Errors from the connection are delivered to the listeners registered here.
   */
  void addErrorListener(IErrorListener errorListener);

  void removeErrorListener(IErrorListener errorListener);

}
